/*
 * Calls methods by name through reflection, either a static method on a class found by name or an
 * instance method on a given object. The lookup's parameter types come from the arguments' runtime
 * classes via definedClassOf, and each listed reflective failure is logged and turned into a null
 * result.
 */
package com.uc108.mobile.runtime;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {

    private static String TAG = ReflectionHelper.class.getSimpleName();

    /**
     * Uses the argument's class when it has a canonical name. For anonymous or local classes it
     * uses the superclass, or the first interface when the superclass is Object, so an anonymous
     * Runnable maps to Runnable. A null argument throws NullPointerException here.
     */
    static Class definedClassOf(Object param) {
        Class aClass = param.getClass();

        if (aClass.getCanonicalName() != null) {
            return aClass;
        }

        Class superclass = aClass.getSuperclass();
        if (superclass == Object.class) {
            Class[] interfaces = aClass.getInterfaces();
            if (interfaces.length > 0) {
                return interfaces[0];
            } else {
                return superclass;
            }
        } else {
            return superclass;
        }
    }

    /**
     * getMethod matches these types exactly, so a boxed Integer argument does not find a method
     * declared with an int parameter.
     */
    static Class[] parameterTypes(Object[] params) {
        Class[] types = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = definedClassOf(params[i]);
        }
        return types;
    }

    /**
     * Looks up a public static method (the receiver is null). The result is null on any caught
     * failure and also when the method returns void or null.
     */
    static <T> T invoke(String className, String methodName, Object... params) {
        T ret = null;
        try {
            Class<?> aClass = Class.forName(className);
            ret = (T) aClass.getMethod(methodName, parameterTypes(params)).invoke(null, params);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "can not find " + methodName + " in " + className);
        } catch (IllegalAccessException e) {
            Log.e(TAG, methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "an exception was thrown by the invoked method when invoking " + methodName);
        } catch (ClassNotFoundException e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "class not found for " + className;
            }
            Log.e(TAG, msg);
        }

        return ret;
    }

    /**
     * A null target throws NullPointerException from getClass, and that exception is not caught
     * here.
     */
    static <T> T invoke(Object target, String methodName, Object... params) {
        try {
            Class<?> aClass = target.getClass();
            Method method = aClass.getMethod(methodName, parameterTypes(params));
            return (T) method.invoke(target, params);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "can not find " + methodName + " in " + target.getClass().getName());
        } catch (IllegalAccessException e) {
            Log.e(TAG, methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "an exception was thrown by the invoked method when invoking " + methodName);
        }

        return null;
    }
}
