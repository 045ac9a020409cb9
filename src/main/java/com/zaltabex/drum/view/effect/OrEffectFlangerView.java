/*
 * Edit panel for one track's flanger (modulation) effect: a toggle button above three faders for
 * phase, length and depth. setTrack must run before drawing or touch handling, because it binds
 * the track, sets each fader's range to 0..1 and syncs visibility. draw re-reads the track's
 * effect on every frame, so changes made elsewhere show up on the next redraw. Taps and scrolls
 * write fader values back into the effect through setPhase, setDepth and setLength, and each
 * change is both announced as a message and recorded as a command event.
 */
package com.zaltabex.drum.view.effect;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltabex.cdmEngine.model.Command;
import com.zaltabex.cdmEngine.model.Track;
import com.zaltabex.cdmEngine.player.TickNote;
import com.zaltabex.dmlib.widget.OrFader;
import com.zaltabex.dmlib.widget.OrTwoStateButtonViewOneLabel;
import com.zaltabex.dmlib.widget.OrView;

/*
 * Edit view for the flanger effect of a track.
 */

public class OrEffectFlangerView extends OrView
{
    /**
     * Bound by setTrack; draw skips everything while it is null, but every other method
     * dereferences it.
     */
    private Track track;
    private OrFader phaseFader = new OrFader("phase");
    private OrFader lengthFader = new OrFader("len");
    private OrFader depthFader = new OrFader("depth");
    /**
     * Its state is kept as the inverse of the effect flag: false while the flanger is on, true
     * while it is off.
     */
    private OrTwoStateButtonViewOneLabel flangerButton = new OrTwoStateButtonViewOneLabel("Mod");


    /**
     * Pulls the current phase, depth and length into the faders before drawing, and shows the
     * faders only while the flanger is on.
     */
    public void draw(Canvas canvas)
    {
        if (track != null)
        {
            phaseFader.getValueControler().setValue(track.getFlangerEffect().getFlangerPhase());
            depthFader.getValueControler().setValue(track.getFlangerEffect().getFlangerDepth());
            lengthFader.getValueControler().setValue(track.getFlangerEffect().getFlangerLength());

            if(track.getFlangerEffect().isFlanger())
            {
                flangerButton.setState(false);
                phaseFader.setVisible(true);
                lengthFader.setVisible(true);
                depthFader.setVisible(true);
            }
            else
            {
                flangerButton.setState(true);
                phaseFader.setVisible(false);
                lengthFader.setVisible(false);
                depthFader.setVisible(false);
            }

            if (isVisible())
            {
                flangerButton.draw(canvas);
                phaseFader.draw(canvas);
                lengthFader.draw(canvas);
                depthFader.draw(canvas);
            }
        }
    }


    /**
     * The button takes the top fifth of the area and the three faders share the rest in equal
     * columns, 24 px lower. For example, with w=300 and h=500, and assuming the button reports a
     * height of 100, each fader is 96 wide and 376 tall, starting at x+4, x+104 and x+204.
     */
    @Override
    public void setSize(int x, int y, int w, int h)
    {
        super.setSize(x, y, w, h);
        flangerButton.setSize(x, y, w, h/5);
        int y2 = flangerButton.getBottom()+24;
        int margin = 4;
        phaseFader.setSize(x+w*0/3+margin, y2, w/3-margin, h-(flangerButton.getHeight()+24));
        lengthFader.setSize(x+w*1/3+margin, y2, w/3-margin, h-(flangerButton.getHeight()+24));
        depthFader.setSize(x+w*2/3+margin, y2, w/3-margin, h-(flangerButton.getHeight()+24));
    }


    /**
     * Hit tests run in a fixed order (depth, phase, length, button), and only the first control
     * hit reacts. A fader tap sets its value from the touch Y. The method always returns false.
     */
    public boolean singleTapUp(MotionEvent event)
    {
        if(depthFader.isXYInControl(event.getX(), event.getY()))
        {
            float val = depthFader.touchEvent((int) event.getY());
            setDepth(val);
        }
        else
        if(phaseFader.isXYInControl(event.getX(), event.getY()))
        {
            float val= phaseFader.touchEvent((int) event.getY());
            setPhase(val);
        }
        else
        if(lengthFader.isXYInControl(event.getX(), event.getY()))
        {
            float val = lengthFader.touchEvent((int) event.getY());
            setLength(val);
        }
        else
        if(flangerButton.isXYInControl(event.getX(), event.getY()))
        {
            // After toggling, the depth and phase currently on the faders are written back into
            // the effect. The display and the recorded event then follow the new flag.
            Command.getInstance().toggleFlanger(track);
            flangerButton.setState(!track.getFlangerEffect().isFlanger());

            float depthFlanger = depthFader.getValueControler().getValue();
            track.getFlangerEffect().setFlangerDepth(depthFlanger);
            float phase = phaseFader.getValueControler().getValue();
            track.getFlangerEffect().setFlangerPhase(phase);
            ajustDisplay();
            String s = "modulation off";
            if(track.getFlangerEffect().isFlanger())
                s = "modulation on";
            Command.getInstance().recordEvent(track, TickNote.CMD_MOD, track.getFlangerEffect().isFlanger());
            Command.getInstance().notifyMessage(s);
        }

        return false;
    }

    /**
     * The message shows the value as a whole percent, truncated, so 0.456 reads "phase: 45". The
     * recorded value is read back from the effect after it is set.
     */
    private void setPhase(float val)
    {
        track.getFlangerEffect().setFlangerPhase(val);
        Command.getInstance().notifyMessage("phase: " + (int) (val * 100f));
        Command.getInstance().recordEvent(track, TickNote.CMD_MOD_PHASE, track.getFlangerEffect().getFlangerPhase());
    }

    private void setDepth(float val)
    {
        track.getFlangerEffect().setFlangerDepth(val);
        Command.getInstance().notifyMessage("depth: " + (int) (val * 100f));
        Command.getInstance().recordEvent(track, TickNote.CMD_MOD_DEPTH, track.getFlangerEffect().getFlangerDepth());
    }

    private void setLength(float val)
    {
        track.getFlangerEffect().setFlangerLength(val);
        Command.getInstance().notifyMessage("len: " + (int) (val * 100f));
        Command.getInstance().recordEvent(track, TickNote.CMD_MOD_LEN, track.getFlangerEffect().getFlangerLength());                    }


    /**
     * Uses whichever scroll component is larger in magnitude after truncation to int, with ties
     * going to Y. For example, dx=-12.7 and dy=5.2 give d=-12. Hit testing uses the position of
     * the first event, not the current one.
     */
    public boolean scroll(MotionEvent event, MotionEvent e2, float distanceX, float distanceY)
    {
        int d = (int) distanceY;
        if (Math.abs((int) distanceX) > Math.abs((int) distanceY))
            d = (int) distanceX;

        if(depthFader.isXYInControl(event.getX(), event.getY()))
        {
            float val = depthFader.setValueFromDistance(d);
            setDepth(val);
        }
        else
        if(phaseFader.isXYInControl(event.getX(), event.getY()))
        {
            float val = phaseFader.setValueFromDistance(d);
            setPhase(val);
        }
        else
        if(lengthFader.isXYInControl(event.getX(), event.getY()))
        {
            float val = lengthFader.setValueFromDistance(d);
            setLength(val);
        }

        return false;
    }

    /**
     * Requires a non-null track. All three faders get the range 0..1 and start from the effect's
     * current values.
     */
    public void setTrack(Track track)
    {
        this.track = track;

        phaseFader.getValueControler().setValues(0f,1f, this.track.getFlangerEffect().getFlangerPhase());
        depthFader.getValueControler().setValues(0f,1f, this.track.getFlangerEffect().getFlangerDepth());
        lengthFader.getValueControler().setValues(0f,1f, this.track.getFlangerEffect().getFlangerLength());
        ajustDisplay();
    }

    /**
     * Applies the same button-state and visibility rules as draw, so the panel updates immediately
     * after a toggle or rebind without waiting for a redraw.
     */
    private void ajustDisplay()
    {
        flangerButton.setState(!track.getFlangerEffect().isFlanger());
        if(track.getFlangerEffect().isFlanger())
        {
            phaseFader.setVisible(true);
            depthFader.setVisible(true);
            lengthFader.setVisible(true);
        }
        else
        {
            phaseFader.setVisible(false);
            depthFader.setVisible(false);
            lengthFader.setVisible(false);
        }
    }
}
