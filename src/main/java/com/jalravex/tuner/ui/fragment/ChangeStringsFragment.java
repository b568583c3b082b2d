/*
 * Shows one step of a looping series of string-changing steps, each an image and a text drawn from
 * the steps and step_texts arrays. Next and previous buttons move through the steps and wrap
 * around at both ends. A third button swaps this fragment for StringsFragment. The current step
 * index is kept only in the image view's tag, which changeStep reads, moves and writes back.
 */
package com.jalravex.tuner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;

public class ChangeStringsFragment  extends Fragment implements View.OnClickListener{

	public ChangeStringsFragment (){
		
	}
	
	@Override   
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    
			View v = inflater.inflate(R.layout.change_strings_fragment, container, false);
			
			Button nextStepBtn = (Button) v.findViewById(R.id.nextStepBtn);
			nextStepBtn.setOnClickListener(this);
			Button prevStepBtn = (Button) v.findViewById(R.id.prevStepBtn);
			prevStepBtn.setOnClickListener(this);
			
			Button stringsBtn = (Button) v.findViewById(R.id.stringsSwitch);
			stringsBtn.setOnClickListener(this);
			
	        return v;
	}

	@Override
	public void onClick(View v) {
		
		//check which button was pressed, and start the next fragment
		switch(v.getId()){
		
		case R.id.stringsSwitch:
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, new StringsFragment());
			transaction.commit();
			// Runs the replace right away instead of leaving it queued on the main thread.
			fragmentManager.executePendingTransactions();
			break;
		case R.id.prevStepBtn:
			changeStep("prev");
			break;
		case R.id.nextStepBtn:
			changeStep("next");
			break;
		}
		
	}
	
	private void changeStep(String direction){
		ImageView stepImageView = (ImageView) getView().findViewById(R.id.stepImageView);
		TextView stepTextView = (TextView) getView().findViewById(R.id.stepTextView);
		// The tag must be set before the first press, since toString() is called on it and
		// parseInt needs a number. Later presses find the Integer stored below.
		String tag = stepImageView.getTag().toString();
		String [] stepImages = getResources().getStringArray(R.array.steps);
		String [] stepTexts = getResources().getStringArray(R.array.step_texts);
		
		
		Integer st = Integer.parseInt(tag);
		// Both callers pass string literals, which Java interns, so this reference comparison
		// matches "next".
		if(direction == "next"){
			// Wrap example: with 5 images, step 4 moves to 0 going forward, and step 0 moves to 4
			// going back. Only stepImages' length bounds st, so step_texts needs at least as many
			// entries.
			if(st < stepImages.length - 1){
				//go forward
				st++;
				
			}else{
				//restart at the beginning :)
				st = 0;
			}
		}else{
			//go back
			if(st == 0){
				//go to the last one
				st = stepImages.length - 1;
			}else{
				st--;
			}
		}
		// Looks up the drawable whose resource name is the array entry. A name with no match
		// yields 0.
		int stepImageID = getResources().getIdentifier(stepImages[st], "drawable", getActivity().getPackageName());
		stepImageView.setImageResource(stepImageID);
		// Storing the new index means the next press starts from this step.
		stepImageView.setTag(st); // update the tag
		stepTextView.setText(stepTexts[st]); // update  the description text
		
	}
	
}
