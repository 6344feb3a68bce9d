// Stand-in for the push SDK's payload (the push SDK can't be had here).
package com.weimi.push.data;

import java.util.HashMap;
import java.util.Map;

public class PayLoadMessage {
    public String alert;
    public String sound;
    public Map<String, Object> customDictionary = new HashMap<String, Object>();
}
