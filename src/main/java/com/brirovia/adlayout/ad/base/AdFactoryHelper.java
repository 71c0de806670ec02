/*
 * Creates a factory for an ad SDK by reflection, using the factory class that the SdkEnum value
 * reports.
 */
package com.brirovia.adlayout.ad.base;

import android.content.Context;

import com.brirovia.adlayout.ad.bean.MenueException;
import com.brirovia.adlayout.constants.AdType;
import com.brirovia.adlayout.constants.SdkEnum;

import java.lang.reflect.Constructor;

/**
 * 广告工厂帮助类
 * 
 * 
 */
public class AdFactoryHelper {
	/**
	 * 获得广告工厂
	 * 
	 * @param context
	 *            上下文
	 * @param sdk
	 *            广告平台
	 * @param adType
	 *            广告类型
	 * @param params
	 *            参数
	 * @return 对应广告平台的广告工厂
	 */
	public static final AbsAdFactory getFactory(Context context, SdkEnum sdk,
			AdType adType, Object... params) {
		// 工厂的工厂，通过反射哦
		Class<? extends AbsAdFactory> c = sdk.getFactoryClass();
		Constructor<? extends AbsAdFactory> constructor = null;
		try {
			// With extra params it needs a constructor taking Context, AdType and the params
			// array's class, which is Object[] when values are listed separately, and passes the
			// array as one argument; with none it needs a (Context, AdType) constructor.
			if (params.length > 0) {
				constructor = c.getConstructor(Context.class, AdType.class,
						params.getClass());
				return constructor.newInstance(context, adType, params);
			} else {
				constructor = c.getConstructor(Context.class, AdType.class);
				return constructor.newInstance(context, adType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup or instantiation failure, a missing constructor included, is printed and
			// rethrown as MenueException, which callers need not declare.
			throw new MenueException("Instantiation of AdFactory fails ", e);
		}
	}
}
