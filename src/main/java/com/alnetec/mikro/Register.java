/*
 * Shows one register or RAM cell as a single-line edit field. Whenever its text parses as a
 * hexadecimal number, the value is written into the Instruktion's RAM and the field flashes green,
 * fading out over ten seconds.
 */
package com.alnetec.mikro;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;

public class Register extends EditText {
    int alfa = 255;
    MainActivity ma;
    int Nr;
    Instruktion inst;



    /**
     * Nr picks the target cell: 0 maps to RAM cell 224, and 1 to 8 map to cells 0 to 7. Any other
     * Nr still gets the green flash but stores nothing.
     */
    public Register(MainActivity _md, int _Nr, Instruktion _inst) {
        super(_md);
        ma = _md;
        Nr = _Nr;
        inst = _inst;
        setPadding(0,0,0,0);
        setMaxLines(1);
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void setAlfa(int _alfa) {
        alfa = _alfa;
    }

    public int getAlfa() {
        return (alfa);
    }




    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {

        try {
            String werst = getText().toString().trim();
                // Example: Nr 3 with text "1F" stores 31 in RAM cell 2. Text that is not valid hex
                // throws before the flash starts.
                if (Nr>0 && Nr<9)inst.setRAM(Nr-1, Integer.valueOf(werst,16));
                if (Nr==0) inst.setRAM(224, Integer.valueOf(werst,16)); //A Register
                setBackgroundColor(Color.argb(255, 0, 255, 0));
                alfa=255;
                // The animator changes only the background alpha, from 255 down to 0; the alfa
                // field stays at 255.
                ValueAnimator animation = ValueAnimator.ofInt(255, 0);
                animation.addUpdateListener(new AlphaAnimatorListener());
                animation.setDuration(10000);
                animation.start();
        } catch (NumberFormatException e)
        {} //keine gültige Hexzahl: wird ignoriert

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setBackgroundColor(Color.argb((Integer) (animation.getAnimatedValue()), 0, 255, 0));
        }
    }
}
