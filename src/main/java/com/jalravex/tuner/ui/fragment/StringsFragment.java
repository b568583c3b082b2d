package com.jalravex.tuner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;

public class StringsFragment extends Fragment implements View.OnClickListener {

	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.strings_fragment, parent, false);
		
		//set onclick listeners for the buttons:
		Button stringsNextBtn = (Button) v.findViewById(R.id.stringsNextBtn);
		stringsNextBtn.setOnClickListener(this);
		Button stringsPrevBtn = (Button) v.findViewById(R.id.stringsPrevBtn);
		stringsPrevBtn.setOnClickListener(this);
		Button changeStringsBtn = (Button) v.findViewById(R.id.changeStringsSwitch);
		changeStringsBtn.setOnClickListener(this);

		return v;
	}
	
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.stringsNextBtn:
			changeStrings("next");
			break;
		case R.id.stringsPrevBtn:
			changeStrings("prev");
			break;
		case R.id.changeStringsSwitch:
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, new ChangeStringsFragment()).commit();
			fragmentManager.executePendingTransactions();
			break;
		}		
	}
	
	private void changeStrings(String direction){
		//get the image and text views which show the current string:
		ImageView stringsImageView = (ImageView) getView().findViewById(R.id.stringsImageView);
		TextView stringsTextView = (TextView) getView().findViewById(R.id.stringsTextView);
		
		//get the current string index, stored in the image view tag:
		String tag = stringsImageView.getTag().toString();
		
		//get arrays of the string images and texts:
		String stringImages[] = getResources().getStringArray(R.array.strings);
		// Indexed with the same position as stringImages, so string_texts needs at least as many
		// entries.
		String stringTexts[] = getResources().getStringArray(R.array.string_texts);
		
		//current string:
		Integer st = Integer.parseInt(tag);
		
		// Both directions wrap: with 6 entries, next from 5 gives 0 and prev from 0 gives 5. Any
		// other direction keeps the index and just redraws it.
		if(direction == "next"){
			if(st < stringImages.length - 1){
				st = st + 1; //load the next string
			}else{
				st = 0; //load the first string
			}
		}else if(direction == "prev"){
			if(st == 0){
				st = stringImages.length - 1; //load last string
			}else{
				st = st - 1; //load the previous string
			}
		}
		//get the image id:
		int stringImageID = getResources().getIdentifier(stringImages[st] , "drawable", getActivity().getPackageName());
	    //set that image to the image view:
		stringsImageView.setImageResource(stringImageID);
		// Stores the new index so the next click steps from here.
		stringsImageView.setTag(st);
		
		//set the new string text:
		stringsTextView.setText(stringTexts[st]);
	}
	
}
