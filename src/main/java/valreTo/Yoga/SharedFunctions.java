/*
 * Fills one yoga step into the given views: its caption or, when a mantra view is passed, its
 * mantra text, and then its image. Text comes from the captions and mantras string arrays by step
 * index, with an unknown label past the end of the array. Images come from a fixed table of steps
 * to drawables.
 */
package valreTo.Yoga;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

public class SharedFunctions {

    //Fill Yoga image and text views
    public void fillYogaContent(ImageView ivYoga, TextView tvTitle, TextView tvMantra, TextView tvInfo, int yogaStep, boolean alternate, Resources res) {
        //Yoga content text
        if (tvMantra == null) {
            // Without a mantra view only the title is set; with one, the title is left untouched
            // and only the mantra text changes.
            String[] zgCaptions = res.getStringArray(R.array.captions); //xml file
            if (yogaStep < zgCaptions.length) {
                // In alternate mode captions 3 and 8 are swapped, so step 3 shows caption 8; both
                // steps use the same image.
                if (alternate && yogaStep == 3) {
                    tvTitle.setText(zgCaptions[8]);
                } else if (alternate && yogaStep == 8) {
                    tvTitle.setText(zgCaptions[3]);
                } else {
                    tvTitle.setText(zgCaptions[yogaStep]);
                }

            } else {
                tvTitle.setText(R.string.unknown);
            }
        } else {
            String[] zgMantras = res.getStringArray(R.array.mantras); //xml file
            if (yogaStep < zgMantras.length) {
                tvMantra.setText(zgMantras[yogaStep]);
            } else {
                tvMantra.setText(R.string.unknown);
            }
        }

        //Yoga content image
        switch (yogaStep) {
            // Steps 0 to 7 use zon1 to zon8, then steps 8 to 11 run back through zon4, zon3, zon2
            // and zon1; so step 9 shows zon3, just as step 2 does.
            case 0:
                ivYoga.setImageResource(R.drawable.zon1);
                break;
            case 1:
                ivYoga.setImageResource(R.drawable.zon2);
                break;
            case 2:
                ivYoga.setImageResource(R.drawable.zon3);
                break;
            case 3:
                ivYoga.setImageResource(R.drawable.zon4);
                break;
            case 4:
                ivYoga.setImageResource(R.drawable.zon5);
                break;
            case 5:
                ivYoga.setImageResource(R.drawable.zon6);
                break;
            case 6:
                ivYoga.setImageResource(R.drawable.zon7);
                break;
            case 7:
                ivYoga.setImageResource(R.drawable.zon8);
                break;
            case 8:
                ivYoga.setImageResource(R.drawable.zon4);
                break;
            case 9:
                ivYoga.setImageResource(R.drawable.zon3);
                break;
            case 10:
                ivYoga.setImageResource(R.drawable.zon2);
                break;
            case 11:
                ivYoga.setImageResource(R.drawable.zon1);
                break;
            default:
                ivYoga.setImageResource(R.drawable.zon1);  //fill for not mapped steps
                break;
        }
    }
}
