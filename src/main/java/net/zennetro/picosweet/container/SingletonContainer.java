/*
 * Keeps one shared instance per class in a static holder: init registers the DevicesHelper
 * instance and a new NameUtil, each keyed by its class, and getInstance looks an instance up by
 * that class key.
 */
package net.zennetro.picosweet.container;

import android.content.Context;

import net.zennetro.picosweet.helper.DevicesHelper;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.util.NameUtil;

public final class SingletonContainer
{
	private SingletonContainer(){}

	private static final String TAG = "SingletonContainer";

	private static final SingletonHolder CONTAINER = new SingletonHolder();

	public static void init(Context context)
	{
		Log.d(TAG, "init");
		CONTAINER.put(DevicesHelper.class, DevicesHelper.getInstance());
		CONTAINER.put(NameUtil.class, new NameUtil());
	}

	public static <T extends Singleton> T getInstance(Class<T> clazz)
	{
		return CONTAINER.get(clazz);
	}

	public static void clear()
	{
		CONTAINER.clear();
	}
}
