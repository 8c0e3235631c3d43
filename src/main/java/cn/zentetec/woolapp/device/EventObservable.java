/*
 * Extends java.util.Observable so each publish hands observers a HashMap holding the key under
 * EventHub.keyName and, when non-null, the value under EventHub.keyValue.
 */
package cn.zentetec.woolapp.device;

import java.util.HashMap;
import java.util.Observable;

public class EventObservable extends Observable {
    public  void publish(String key,Object value){
        if(key==null){
            return;
        }
        try {
            HashMap<String,Object> map= new HashMap<>();
            map.put(EventHub.keyName,key);
            if(value!=null){
                map.put(EventHub.keyValue,value);
            }
            // Without setChanged, notifyObservers returns without calling anyone. A null key
            // returns earlier and publishes nothing.
            setChanged();
            notifyObservers(map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
