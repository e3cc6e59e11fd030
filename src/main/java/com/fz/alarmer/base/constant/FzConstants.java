/*
 * A holder for one shared constant, with no methods or state.
 */
package com.fz.alarmer.base.constant;

public class FzConstants {
	// 上传指令中的 state：连接正常关闭，上传中止
	public static final int NORMAL_TCP_CODE = 1000;
}
