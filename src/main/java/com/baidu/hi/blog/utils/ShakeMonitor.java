/*
 * Detects shake gestures from the accelerometer and reports each one to a ShakeHandler. enable
 * builds a fresh listener and registers it, while disable unregisters and drops it, so calls must
 * alternate. Each listener keeps its own sample history and cooldown, which a new enable starts
 * from zero.
 */
package com.baidu.hi.blog.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听器
 *
 */
public class ShakeMonitor {
    private Context context;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    private ShakeHandler handler;
    
    public ShakeMonitor(Context context,ShakeHandler handler) {
        this.context = context;
        this.handler = handler;
        sensorEventListener = null;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }
    
    /**
     * Each enable must be followed by disable before the next enable, since the field holds only
     * the newest listener and disable removes only that one.
     */
    public void enable() {
        Sensor sensor = sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);  
        // 注册监听器
        makeSensorEventListener();
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);  
    }
    
    public void disable() {
        if (sensorEventListener != null) {
            sensorManager.unregisterListener(sensorEventListener);  
            sensorEventListener = null;
        }
    }
    
    private void makeSensorEventListener() {
        sensorEventListener = new SensorEventListener() {
            // Compared with the scaled speed computed in onSensorChanged.
            static final int SHAKE_THRESHOLD = 1250;
            private long lastShakeTime = 0;
            private long lastUpdate = 0;
            private float last_x = 0;
            private float last_y = 0;
            private float x,y;
            
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
            
            @Override
            public void onSensorChanged(SensorEvent event) {
                long curTime = System.currentTimeMillis();  
                // 每次检测完时间间隔（100毫秒）  
                long diffTime = (curTime - lastUpdate);  
                // Samples within 100 ms of the last accepted one are ignored, so speed is always
                // measured over more than 100 ms.
                if (diffTime > 100) {  
                    lastUpdate = curTime;  
                    x = event.values[0];  
                    y = event.values[1]; 
                    // A zero last_x marks the first accepted sample, which only seeds last_x and
                    // last_y.
                    if (last_x != 0) {
                        // 移动的距离并除以时间得到移动速度  
                        float speed = Math.abs(x + y - last_x - last_y)/ diffTime * 10000;  
                        if (speed > SHAKE_THRESHOLD) {
                            // 延时防止乱摇一气
                            if (lastUpdate - lastShakeTime > 2000) {
                                lastShakeTime = lastUpdate;
                                // 执行操作
                                onShake();
                            }
                        }  
                    }
                    last_x = x;  
                    last_y = y;
                }  
            }
        };
    }
    
    public void onShake() {
        // Forwards to the handler given to the constructor; a null handler makes this throw.
        handler.onShake();
    }
    
    // 摇一摇事件处理接口
    public interface ShakeHandler {
        void onShake();
    }
}
