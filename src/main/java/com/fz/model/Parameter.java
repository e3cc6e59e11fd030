/*
 * Integer constants naming parameter kinds; each is a fixed code to compare against, and the class
 * holds no state or behaviour.
 */
package com.fz.model;

/**
 * 参数类型
 */
public class Parameter {

	public static final int PM_Value_UploadAlarmGps4MobileByImei = 100;
	public static final int PM_Value_UploadAlarmGps4NetByImei = 101;

	public static final int P_SaveRegInfo4Mobile = 51;
	public static final int P_SaveRegInfo4Phone = 52;

	public static final int P_SaveAlarmLocInfo4Mobile = 53;//报警记录GPS信息[Mobile]
	public static final int P_SaveAlarmLocInfo4Net= 54;//报警记录GPS信息[Net]

	public static final int P_UpdateAlarmLocInfo4NetFinisUpload  = 87;//更新报警记录GPS信息（联网模式）上传完成标识

}
