/*
 * Callbacks a DataHandler raises on connection and transfer outcomes, each passing that handler
 * itself.
 */
package com.brivalio.ydj.smarthardware;

public interface HardwareDataListener {
	//连接失败
	public boolean onConnectFail(DataHandler dataHandler);
	
	//已连接
	public boolean onConnected(DataHandler dataHandler);
	
	//数据采集失败
	public boolean onGetDataFail(DataHandler dataHandler);
	
	//数据采集成功
	public boolean onGetDataSuccess(DataHandler dataHandler);
}
