package cn.jalvonex.afclick.support;

import org.msgpack.template.Template;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

import java.util.Map;

/**
 * MessagePack template for the collector's answer: a map of string keys to any value.
 */
public class MessagePackConfig {

    public static Template<Map<String, Value>> getTemplate() {
        return Templates.tMap(Templates.TString, Templates.TValue);
    }
}
