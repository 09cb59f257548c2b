/*
 * Reads an object's public no-argument getters by reflection and returns their values in a map
 * keyed by property name.
 */
package gov.drarorio.services.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BeanUtils {
        
    public static Map getMembersAsMap(Object obj) {
        Class clazz = obj.getClass();
        Method[] methods = clazz.getMethods();
        // Capacity of method count plus one with load factor 1.0 keeps the map from resizing,
        // since at most one entry is added per method.
        Map props = new HashMap(methods.length+1, 1.0f);
        for (int i=0;i<methods.length;i++) {
            String methodName = methods[i].getName();
            // Only names longer than "get" with no parameters qualify; for example getUserName
            // becomes the key userName, and Object's getClass gives the key class. Boolean "is"
            // getters are not read.
            if (methodName.startsWith("get") && methodName.length() > 3 && methods[i].getReturnType() != null
                    && (methods[i].getParameterTypes() == null || methods[i].getParameterTypes().length == 0)) {
                String firstLetter = methodName.substring(3,4);
                String propName = firstLetter.toLowerCase() + methodName.substring(4);
                // A getter that cannot be accessed or that throws is skipped, so its property is
                // absent from the map rather than mapped to null.
                try {
                    Object value = methods[i].invoke(obj,(Object[]) null);
                    props.put(propName,value);
                } catch (IllegalAccessException iae) {
                } catch (InvocationTargetException ite) {
                }
            }            
        }
        return props;
    }

}
