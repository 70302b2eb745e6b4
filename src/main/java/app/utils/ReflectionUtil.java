package app.utils;

import java.lang.reflect.Method;

/**
 * Calls methods that the platform's classes don't make public.
 */
public final class ReflectionUtil
{
	private ReflectionUtil()
	{
	}

	/**
	 * Calls the named method of the given class on the target with the arguments; the parameter
	 * types are the primitive types of boxed arguments.
	 *
	 * @throws ReflectiveOperationException when the class or method is missing or the call fails
	 */
	public static Object invokeMethod(String className, Object target, String methodName, Object[] args)
			throws ReflectiveOperationException
	{
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = primitiveOf(args[i].getClass());
		Method method = Class.forName(className).getDeclaredMethod(methodName, types);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	private static Class<?> primitiveOf(Class<?> type)
	{
		if (type == Integer.class)
			return int.class;
		if (type == Long.class)
			return long.class;
		if (type == Boolean.class)
			return boolean.class;
		if (type == Double.class)
			return double.class;
		if (type == Float.class)
			return float.class;
		return type;
	}
}
