/*
 * Callback that passes back two int codes.
 */
package com.talribex.bodhirun.util;

public interface CallBackFun {
	public void CallBack(int callFun,int arg);
}
