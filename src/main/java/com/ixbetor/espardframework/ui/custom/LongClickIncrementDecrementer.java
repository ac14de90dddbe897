/*
 * A touch listener that keeps stepping the number shown in a TextView while the view is held. On
 * press it starts one background thread that reads the current text, then adds or subtracts one
 * each tick. Every text change is posted to the view's UI thread, and the pauses get shorter the
 * longer the press lasts. Release or cancel interrupts the thread and drops it, so the next press
 * starts again from whatever the text shows.
 */
package com.ixbetor.espardframework.ui.custom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixbetor.espardframework.helpers.UtilityHelper;

public class LongClickIncrementDecrementer implements View.OnTouchListener {

    /**
     * true counts up and false counts down; it is fixed at construction.
     */
    boolean incrementer = true;
    TextView input;

    public LongClickIncrementDecrementer(TextView input, boolean incrementer) {
        this.input = input;
        this.incrementer = incrementer;
    }

    /**
     * Non-null only while a press is active, which keeps a second thread from starting.
     */
    Thread mThread;
    /**
     * Press start time in milliseconds, used for the speed-up.
     */
    Long startedAt;
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // A further ACTION_DOWN while a thread is running is ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mThread == null) {
            mThread = new Thread(new Runnable() {
                // The counter belongs to the thread; each posted update changes it and writes it
                // back as text.
                int currNum = 0;
                @Override
                public void run() {
                    try{
                        // engNumber is applied to the text before trimming and parsing.
                        currNum = Integer.parseInt(UtilityHelper.engNumber(input.getText().toString()).trim());
                    }catch (Exception ex){
                        // not a number: count from 0
                    }

                    // Steps once as soon as the press begins, then once after each sleep.
                    while(!Thread.interrupted()){
                        if(incrementer){
                            increment();
                        }else{
                            decrement();
                        }

                        try {
                            // the delay shrinks the longer the button is held, down to 50 ms
                            double currentSpeed = 425 - Math.log(Math.max(1L, System.currentTimeMillis() - startedAt)) * 50;
                            // With the natural log of the held time, 1 ms gives a 425 ms delay and
                            // 1000 ms gives about 425 - 6.91*50 = 80 ms. From about 1808 ms, where
                            // ln is 7.5, the delay stays at 50 ms. Math.max keeps the log away
                            // from zero, where it would be negative infinity.
                            if(currentSpeed < 50){
                                currentSpeed = 50;
                            }
                            Thread.sleep((long)currentSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during sleep ends the loop here; one between sleeps
                            // ends it at the while check.
                            break;
                        }
                    }
                }
                void increment() {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            input.setText(""+ ++currNum);
                        }
                    });
                }
                void decrement() {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            input.setText(""+ --currNum);
                        }
                    });
                }
            });
            // Set before start so the thread's first delay has a start time.
            startedAt = System.currentTimeMillis();
            mThread.start();
        }
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && mThread != null) {
            // Stops the stepping; clearing the field lets the next press start a new thread.
            mThread.interrupt();
            mThread = null;
        }
        // Consumes every event, so the view's own touch and click handling never runs.
        return true;
    }
}
