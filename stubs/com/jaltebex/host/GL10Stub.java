// Stand-in for the device's OpenGL ES renderer: there is no GPU here, so a GL10 made by create() accepts every call,
// draws nothing, hands out increasing ids from glGenTextures, and counts the calls by method name for the host and
// the tests to read (e.g. count(gl, "glDrawElements"), lastArgs(gl, "glBindTexture")[1]).
package com.jaltebex.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class GL10Stub {
	private GL10Stub() {
	}

	private static final class Calls implements InvocationHandler {
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		final Map<String, Object[]> lastArgs = new HashMap<String, Object[]>();
		int nextId = 0;

		@Override
		public synchronized Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (method.getDeclaringClass() == Object.class) {
				if (name.equals("equals"))
					return proxy == args[0];
				if (name.equals("hashCode"))
					return System.identityHashCode(proxy);
				return "GL10Stub";
			}
			Integer count = counts.get(name);
			counts.put(name, count == null ? 1 : count + 1);
			lastArgs.put(name, args);
			if (name.equals("glGenTextures")) {
				int n = (Integer) args[0];
				if (args[1] instanceof int[]) {
					int[] ids = (int[]) args[1];
					int offset = (Integer) args[2];
					for (int i = 0; i < n; i++)
						ids[offset + i] = ++nextId;
				} else {
					IntBuffer ids = (IntBuffer) args[1];
					for (int i = 0; i < n; i++)
						ids.put(++nextId);
				}
			}
			Class<?> type = method.getReturnType();
			// glIsEnabled gives false even after glEnable, unlike a device's GL.
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			if (type == float.class)
				return 0f;
			if (type == long.class)
				return 0L;
			// glGetString answers with an empty string here, where a device's GL returns its
			// vendor, renderer or version text.
			if (type == String.class)
				return "";
			return null;
		}
	}

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new Calls());
	}

	private static Calls calls(GL10 gl) {
		return (Calls) Proxy.getInvocationHandler(gl);
	}

	// How many times the method was called on gl.
	public static int count(GL10 gl, String method) {
		Calls calls = calls(gl);
		synchronized (calls) {
			Integer count = calls.counts.get(method);
			return count == null ? 0 : count;
		}
	}

	// The arguments of the last call of the method on gl, or null if it was never called.
	public static Object[] lastArgs(GL10 gl, String method) {
		Calls calls = calls(gl);
		synchronized (calls) {
			return calls.lastArgs.get(method);
		}
	}
}
