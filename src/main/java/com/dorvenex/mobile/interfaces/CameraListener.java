/*
 * Callback contract that reports the file path of a successfully taken picture; it is
 * serializable.
 */
package com.dorvenex.mobile.interfaces;

import java.io.Serializable;

public interface CameraListener extends Serializable {
	void notifyPictureSuccess(String path);
}
