/*
 * Routes string-keyed events to java.util.Observer instances, keeping one EventObservable per key
 * in a lazily created singleton. addObserver creates the observable for a key on first use,
 * publish forwards to it, and removeObserver detaches an observer. Publishing to a key nobody
 * observes does nothing. Map access goes through synchronized methods, while notification runs
 * outside the hub's lock.
 */
package cn.zentetec.woolapp.device;

import java.util.HashMap;
import java.util.Observer;

public class EventHub {
    /**
     * Keys of the map each observer receives as its argument; EventObservable reads both fields
     * when building that map.
     */
    public  static  String keyName="name";
    public  static  String keyValue="value";
    private  static  volatile  EventHub instance;
    HashMap<String,EventObservable> observers;

    /**
     * Double-checked locking on a volatile field. The map is created before the instance is
     * published, so no thread sees a hub without it.
     */
    public   static  EventHub getInstance(){
       if(instance==null){
           synchronized (EventHub.class){
               if(instance==null){
                   EventHub hub=new EventHub();
                   hub.init();
                   instance=hub;
               }
           }
       }
       return instance;
    }
    private  void init(){
        observers=new HashMap<>();
    }
    private synchronized EventObservable getObservable(String key){
        return observers.get(key);
    }

    /**
     * Exceptions thrown by observers are swallowed here and never reach the publisher.
     */
    public  void publish(String key,Object value){
        try {
            EventObservable obs=getObservable(key);
            if(obs!=null){
                obs.publish(key,value);
            }

        } catch (Exception e) {
        }
    }
    public  synchronized void addObserver(String key, Observer observer){

        try {
            EventObservable obs=observers.get(key);
            if(obs==null){
                obs=new EventObservable();
                observers.put(key,obs);
            }
            obs.addObserver(observer);

        } catch (Exception e) {
        }}
    public void removeObserver(String key,Observer observer){
        try {
            EventObservable obs=getObservable(key);
            if(obs!=null){
                obs.deleteObserver(observer);
            }
        } catch (Exception e) {
        }
    }
}
