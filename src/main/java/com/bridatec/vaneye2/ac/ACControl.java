/*
 * Sends the air conditioner's whole infrared state whenever one setting changes, after a short
 * debounce. Each public setter stores its value and calls startTimer, which cancels any pending
 * timer and schedules a task for 300 ms later. The task posts a message to mTimerHandler, whose
 * handler calls execute. execute lists FAN, MODE, TEMP and POWER from the fields, adds one KEY
 * entry for the setting that changed, and passes the list to the inherited sendCommand.
 */
package com.bridatec.vaneye2.ac;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bridatec.ir.IRCommand;
import com.bridatec.vaneye2.ir.IRBaseControl;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ACControl extends IRBaseControl
{
    /**
     * 风速状态通知
     */
    private static final int WIND_STATE = 0x11;
    
    /**
     * 模式状态通知
     */
    private static final int MODE_STATE = 0x12;
    
    /**
     * 空调开关通知状态
     */
    private static final int POWER_STATE = 0x13;
    
    /**
     * Message code for a temperature change; each of these four codes becomes msg.what and picks
     * the KEY that execute sends.
     */
    private static final int TEMPATURE_STATE = 0x10;
    
    /**
     * 延迟更新时间
     */
    private static final int TIME_DELAY = 300;
    
    private String currPower;
    
    private String currMode;
    
    private String currWind;
    
    private int currentTemp;
    
    /**
     * Set by setTempature and read by putKey to choose TEMPUP or TEMPDOWN; an unchanged value
     * counts as down.
     */
    private boolean isTempatureUp = false;
    
    /**
     * Starts at 16 unless setStatus seeds it, so a first setTempature above it counts as a rise and sends TEMPUP.
     */
    private int lastTemp = 16;
    
    /**
     * Holds the one pending debounce timer, or null when nothing is waiting.
     */
    private Timer mTimer;
    
    public ACControl (Context mContext, String appId, String epId, int dpId)
    {
        super(mContext, appId, epId, dpId);
    }
    
    /**
     * 设置空调的状态
     * 
     * @param power
     * @param model
     * @param wind
     * @param temp
     */
    public void setStatus (String power, String model, String wind, int temp)
    {
        // Seeds the fields without scheduling a send; setting lastTemp too makes the next
        // setTempature compare against the stored value.
        currPower = power;
        currMode = model;
        currWind = wind;
        currentTemp = temp;
        lastTemp = temp;
    }
    
    /**
     * 设置电源开关的状态,并发送红外指令
     * 
     * @param power
     */
    public void power (String power)
    {
        this.currPower = power;
        startTimer(POWER_STATE);
    }
    
    /**
     * 设置空调风速,并发送红外指令
     * 
     * @param wind
     */
    public void setACFan (String wind)
    {
        this.currWind = wind;
        startTimer(WIND_STATE);
    }
    
    /**
     * 设置模式并发送红外指令
     * 
     * @param mode
     */
    public void setACModel (String mode)
    {
        this.currMode = mode;
        startTimer(MODE_STATE);
    }
    
    /**
     * 设置温度并发送红外指令
     * 
     * @param temp
     */
    public void setTempature (int temp)
    {
        this.currentTemp = temp;
        // Example: with lastTemp 24, setTempature(25) marks a rise, and a later setTempature(24)
        // marks a fall; the flag is fixed at call time, not when the timer fires.
        if (temp > lastTemp)
        {
            isTempatureUp = true;
        }
        else
        {
            isTempatureUp = false;
        }
        lastTemp = temp;
        startTimer(TEMPATURE_STATE);
    }
    
    private void execute (String key)
    {
        // Runs after the 300 ms wait, so the fields read here hold the latest values from every
        // setter called during that wait.
        ArrayList<IRCommand> cmds = initCommand();
        putKey(key, cmds);
        sendCommand(cmds);
        // Releases the fired timer and clears mTimer so the next setter starts a fresh one.
        stopTimer();
    }
    
    private ArrayList<IRCommand> initCommand ()
    {
        ArrayList<IRCommand> cmds = new ArrayList<IRCommand>();
        cmds.add(new IRCommand("FAN", this.currWind));
        cmds.add(new IRCommand("MODE", this.currMode));
        cmds.add(new IRCommand("TEMP", Integer.toString(this.currentTemp)));
        cmds.add(new IRCommand("POWER", this.currPower));
        return cmds;
    }
    
    private void putKey (String key, ArrayList<IRCommand> cmds)
    {
        // Any key other than TEMP is sent as given; TEMP is replaced by a direction taken from
        // isTempatureUp.
        if (!key.equals("TEMP"))
        {
            cmds.add(new IRCommand("KEY", key));
        }
        else
        {
            if (isTempatureUp)
            {
                cmds.add(new IRCommand("KEY", "TEMPUP"));
            }
            else
            {
                cmds.add(new IRCommand("KEY", "TEMPDOWN"));
            }
        }
    }

    private void startTimer (int state)
    {
        // Cancelling the previous timer drops its pending task, which is how rapid changes merge
        // into one send carrying the last key.
        if (mTimer != null)
        {
            stopTimer();
        }
        mTimer = new Timer();
        mTimer.schedule(new mTimerTask(state), TIME_DELAY);
    }
    
    private void stopTimer ()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    private class mTimerTask extends TimerTask
    {
        private int state;
        
        public mTimerTask (int state)
        {
            this.state = state;
        }
        
        @Override
        public void run ()
        {
            // Timer tasks run on the timer's own thread, so the work is handed to the Handler
            // instead of calling execute here.
            mTimerHandler.sendEmptyMessage(state);
        }
    }
    
    /**
     * Built with the no-argument constructor, it binds to the Looper of the thread that constructs
     * this ACControl.
     */
    private Handler mTimerHandler = new Handler()
                                  {
                                      @Override
                                      public void handleMessage (Message msg)
                                      {
                                          switch (msg.what)
                                          {
                                              case TEMPATURE_STATE:
                                                  execute("TEMP");
                                                  break;
                                              case WIND_STATE:
                                                  execute("FAN");
                                                  break;
                                              case MODE_STATE:
                                                  execute("MODE");
                                                  break;
                                              case POWER_STATE:
                                                  execute("POWER");
                                              default:
                                                  break;
                                          }
                                      }
                                  };
}
