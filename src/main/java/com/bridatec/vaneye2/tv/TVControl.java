/*
 * Wraps TV remote keys as infrared commands. Each public method builds a new one-element list
 * holding an IRCommand with a key name and, except for setChannelNum, an empty second argument. It
 * then hands that list to the inherited sendCommand. The constructor only forwards its arguments
 * to IRBaseControl.
 */
package com.bridatec.vaneye2.tv;

import android.content.Context;

import com.bridatec.ir.IRCommand;
import com.bridatec.vaneye2.ir.IRBaseControl;

import java.util.ArrayList;

public class TVControl extends IRBaseControl
{

	/**
	 * Passes context, appId, epId and dpId unchanged to IRBaseControl; the class keeps no state of
	 * its own.
	 */
	public TVControl(Context context, String appId, String epId, int dpId)
	{
		super(context, appId, epId, dpId);
	}

	/**
	 * 换台+
	 */
	public void channelUP(){
		// Every key method sends a fresh one-command list, so separate presses are never batched
		// or shared.
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("CHUP", ""));
		sendCommand(cmds);
	}
	/**
	 * 换台-
	 */
	public void channelDown(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("CHDOWN", ""));
		sendCommand(cmds);
	}
	/**
	 * 音量+
	 */
	public void volumeUp(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("VOLUP", ""));
		sendCommand(cmds);
	}
	/**
	 * 音量-
	 */
	public void volumeDown(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("VOLDOWN", ""));
		sendCommand(cmds);
	}
	/**
	 * 电源
	 */
	public void power(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("POWER", ""));
		sendCommand(cmds);
	}
	/**
	 * 静音
	 */
	public void mute(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("MUTE", ""));
		sendCommand(cmds);
	}
	/**
	 * 菜单
	 */
	public void menu(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("MENU", ""));
		sendCommand(cmds);
	}
	/**
	 * 返回
	 */
	public void back(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("BACK", ""));
		sendCommand(cmds);
	}
	/**
	 * 手柄向上
	 */
	public void up(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("UP", ""));
		sendCommand(cmds);
	}
	/**
	 * 手柄向下
	 */
	public void down(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("DOWN", ""));
		sendCommand(cmds);
	}
	/**
	 * 手柄向左
	 */
	public void left(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("LEFT", ""));
		sendCommand(cmds);
	}
	/**
	 * 手柄向右
	 */
	public void right(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("RIGHT", ""));
		sendCommand(cmds);
	}
	/**
	 * 手柄居中确定
	 */
	public void ok(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("OK", ""));
		sendCommand(cmds);
	}
	/**
	 * 退出
	 */
	public void exit(){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		cmds.add(new IRCommand("EXIT", ""));
		sendCommand(cmds);
	}
	/**
	 * 设置频道号
	 */
	public void setChannelNum(String num){
		ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
		// The digit string travels as the command's second argument, unlike the other keys, which
		// pass an empty string; TVControlActivity passes a single digit from "0" to "9" per press.
		cmds.add(new IRCommand("CH", num));
		sendCommand(cmds);
	}
}
