/*
 * Keeps the attached ISkinUpdate observers and tells them when the skin changes.
 */
package library.mlibrary.util.skinchange.loader;

import library.mlibrary.util.skinchange.ISkinUpdate;

public interface ISkinLoader {
	/**
	 * 注册
	 */
	void attach(ISkinUpdate observer);

	/**
	 * 取消
	 */
	void detach(ISkinUpdate observer);

	void notifySkinUpdate();

}
