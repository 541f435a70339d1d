/*
 * Runs a three-page intro carousel. getFragments builds the pages and an AdapterWelcome hands them
 * to the ViewPager. A page-change listener then swaps the "continue" button and the dot-indicator
 * image to match the page shown. Tapping continue moves forward one page, and back moves back one
 * page, leaving the activity only from the first page.
 */
package mic.app.gastosdiarios.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterWelcome;
import mic.app.gastosdiarios.fragments.FragmentIntro01;
import mic.app.gastosdiarios.fragments.FragmentIntro02;
import mic.app.gastosdiarios.fragments.FragmentIntro03;

public class ActivityWelcome extends AppCompatActivity {
	
    private ViewPager viewPager;
	private ImageView imageContinue, imagePoints;
	
	/**
	 * Page order here sets the positions the listener switches on: FragmentIntro01 is 0,
	 * FragmentIntro02 is 1 and FragmentIntro03 is 2.
	 */
	private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<>();

		fList.add(new FragmentIntro01());
		fList.add(new FragmentIntro02());
		fList.add(new FragmentIntro03());

        return fList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		// setNavigationBarColor exists only from API 21, so older devices keep their default
		// navigation bar color.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.grey_100));
		}
				
		AdapterWelcome adapterViewPager = new AdapterWelcome(getSupportFragmentManager(), getFragments());
	
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapterViewPager);
		// The listener uses imageContinue and imagePoints, which are assigned only further down in
		// onCreate, so nothing may select a page before those assignments.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int viewPagerPosition) {
				
				// Visibility is restored first because the last page hides the button, and swiping
				// back from it must show the button again.
				imageContinue.setVisibility(View.VISIBLE);
				
				switch(viewPagerPosition){	
					case 0:
						imageContinue.setImageResource(R.drawable.continue_blue);
						imagePoints.setImageResource(R.drawable.points_01);
						break;
					case 1:
						imageContinue.setImageResource(R.drawable.continue_blue);
						imagePoints.setImageResource(R.drawable.points_02);
						break;
					// Position 2 is the last of the three pages and has no next page, so the
					// continue button is hidden and the third dot image is shown.
					default:
						imageContinue.setVisibility(View.GONE);
						imagePoints.setImageResource(R.drawable.points_03);
						break;

				}
			}
			
		});


		imageContinue = (ImageView) findViewById(R.id.imageContinue);

		imageContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Scrolls smoothly to the next page. The button is hidden on the last page, so in
				// normal use this runs from page 0 or 1.
				int currentItem = viewPager.getCurrentItem();
				viewPager.setCurrentItem(currentItem + 1, true);
			}
		});
		
		imagePoints = (ImageView) findViewById(R.id.imagePoints);

	}
	

	@Override
	public void onBackPressed() {
		
		// On the first page the default back behaviour closes the activity. On a later page back
		// goes to the previous page instead, for example from page 2 to page 1.
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
		
	}

}
