package library.mlibrary.util.skinchange.loader;

import library.mlibrary.util.skinchange.ISkinUpdate;

public interface ISkinLoader {
	/**
	 * 注册
	 */
	void attach(ISkinUpdate observerable);

	/**
	 * 取消
	 */
	void detach(ISkinUpdate observerable);

	/**
	 * Tells every attached ISkinUpdate that the skin changed.
	 */
	void notifySkinUpdate();

}
