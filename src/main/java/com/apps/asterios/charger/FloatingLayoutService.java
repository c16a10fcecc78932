/*
 * Runs as a sticky foreground service that shows a draggable floating circle with the current
 * battery reading over other apps. onCreate builds a BatteryCurrentReader, inflates the widget
 * layout, adds it to the WindowManager at the top-left corner and schedules updateTask on the
 * Handler. updateTask then sets the label from refreshCircleAndGetCurrent every 1800 ms, which
 * also repaints the circle. onStartCommand posts the notification needed to stay in the
 * foreground, and tapping it opens MainActivity. onDestroy removes the view and stops the loop by
 * clearing running and dropping pending callbacks.
 */
package com.apps.asterios.charger;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatingLayoutService extends Service {

    /**
     * Created along with the service, so it runs updateTask on the thread that built the service,
     * where the views can be touched.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager;
    private ImageView circleView;
    private View rootView;
    private Runnable updateTask;
    /**
     * Cleared in onDestroy so that a run of updateTask already in progress does not post itself
     * again.
     */
    private boolean running = true;
    private BatteryCurrentReader batteryReader;
    private int foregroundId = 1024;


    /**
     * Chooses the circle from the reading: below 0 is discharging, 0 to 450 inclusive is orange,
     * above 450 is green, so 450 is orange and 451 green. Returns the same reading as text for the
     * label.
     */
    public String refreshCircleAndGetCurrent(){
        int milliamps = batteryReader.readCurrent();
        if (milliamps < 0) {
            circleView.setImageResource(R.drawable.circle_discharging);
        }
        else if (milliamps <= 450) {
            circleView.setImageResource(R.drawable.circle_orange);
        }
        else if (milliamps > 450) {
            circleView.setImageResource(R.drawable.circle_green);
        }
        return String.valueOf(milliamps);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        batteryReader = new BatteryCurrentReader(getApplicationContext());

        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);


        final View screenView = li.inflate(R.layout.basic_widget_layout, null);
        circleView = screenView.findViewById(R.id.widget_circle);
        rootView = screenView.getRootView();

        updateTask = new Runnable() {
            @Override
            public void run() {
                ((ubuntuFont) screenView.findViewById(R.id.widget_milis_text)).setText(refreshCircleAndGetCurrent());
                // Reposts itself 1800 ms later, but only while running is true.
                if (running) {
                    handler.postDelayed(this, 1800);
                }
            }
        };


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        // WRAP_CONTENT sizes the window to the widget, FLAG_NOT_FOCUSABLE lets key input go to the
        // window beneath, and TRANSLUCENT allows transparent pixels around the circle.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|START gravity, x and y are offsets from the top-left corner, and the drag
        // handler changes exactly these.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;

// Add layout to window manager
        windowManager.addView(rootView, params);


        try {
            // Drag and move circle
            rootView.setOnTouchListener(new View.OnTouchListener() {

                // Window position and finger position saved at ACTION_DOWN. Each move adds the
                // finger's raw displacement to the saved window position: start (0,0) and touch
                // (100,200), then finger at (130,260), gives (30,60).
                private int initialX, initialY;
                private float initialTouchX, initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(v, params);
                            break;
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First update comes after 2000 ms; later ones follow every 1800 ms.
        handler.postDelayed(updateTask, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(rootView);
        }
        // Clearing running and removing every callback keeps queued updates from running against
        // the removed view.
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Builds a notification to start this service as a foreground service.
        Notification notification = new NotificationCompat.Builder(this)
                .setContentText("Click to close shield")
                .setContentTitle("Charger Tester")
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .build();

        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates the extras of a
        // matching existing PendingIntent.
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification ID cannot be 0.
        startForeground(foregroundId, notification);

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again.
        return Service.START_STICKY;
    }
}
