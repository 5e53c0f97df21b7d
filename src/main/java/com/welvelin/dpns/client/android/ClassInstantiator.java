/*
 * Loads a class by name and builds an instance through reflection, but only if the class is
 * concrete and assignable to the requested type. The map's keys select the declared constructor's
 * parameter types and its values become the arguments. Every failure, including a constructor that
 * throws, surfaces as a DPNSConfigurationException naming the class.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Map;

class ClassInstantiator {

    private <T> Class<T> getAssignableConcreteClass(Class<?> clazz, Class<T> type) {
        if (type.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
            return (Class<T>) clazz;
        }
        return null;
    }

    <T> T createInstance(Context context, String className, Class<T> type, Map<Class<?>, Object> args) throws DPNSException {
        try {
            final Class<T> theClass = getAssignableConcreteClass(Class.forName(className), type);
            if (theClass != null) {
                // Parameter types follow the map's key order and arguments follow its value order,
                // so the two line up position by position.
                Constructor<?> c = theClass.getDeclaredConstructor(args.keySet().toArray(new Class<?>[0]));
                return theClass.cast(c.newInstance(args.values().toArray()));
            } else {
                throw new DPNSConfigurationException(String.format("Cannot load class with name: %s", className));
            }
        } catch (InstantiationException | IllegalAccessException | RuntimeException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException ex) {
            throw new DPNSConfigurationException(String.format("Cannot load class with name: %s", className));
        }
    }
}
