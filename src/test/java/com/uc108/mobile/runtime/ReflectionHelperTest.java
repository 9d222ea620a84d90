package com.uc108.mobile.runtime;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionHelperTest {

    @Test
    public void invokesStaticAndInstanceMethodsByArgumentClasses() throws Exception {
        Callable<?> c = ReflectionHelper.invoke(Executors.class.getName(), "callable", new Runnable() {
            public void run() {
            }
        });
        assertNull(c.call());
        assertEquals(Integer.valueOf(42), ReflectionHelper.invoke("java.lang.Integer", "parseInt", "42"));
        assertEquals("abcd", ReflectionHelper.invoke((Object) "abc", "concat", "d"));
    }

    @Test
    public void reflectiveFailuresGiveNull() {
        assertNull(ReflectionHelper.invoke("no.Such", "x"));
        assertNull(ReflectionHelper.invoke("java.lang.Integer", "parseInt", 42));
        assertNull(ReflectionHelper.invoke("java.lang.Integer", "parseInt", "x"));
        assertNull(ReflectionHelper.invoke((Object) "abc", "charAt", 1));
        assertNull(ReflectionHelper.invoke(Collections.emptyList(), "size"));
    }

    @Test
    public void anonymousClassResolvesToSuperclassOrInterface() {
        assertEquals(Thread.class, ReflectionHelper.definedClassOf(new Thread() {
        }));
        assertEquals(Runnable.class, ReflectionHelper.definedClassOf(new Runnable() {
            public void run() {
            }
        }));
        assertEquals(Object.class, ReflectionHelper.definedClassOf(new Object() {
        }));
    }
}
