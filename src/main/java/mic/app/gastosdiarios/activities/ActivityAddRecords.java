package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterWelcome;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Add-record screen: income, expense and transfer forms as the pages of a pager with tabs. The
 * page to open comes from "pager_index", and the page shown is written back there, so a caller that
 * leaves the preference as it is reopens the last page used. The toolbar's save button goes to the
 * static save method of the page shown.
 */
public class ActivityAddRecords extends AppCompatActivity {

    /**
     * Page positions; their order is the order of the list in getFragments and of the tabs.
     */
    private static final int PAGE_INCOME = 0;
    private static final int PAGE_EXPENSE = 1;
    private static final int PAGE_TRANSFER = 2;

    /**
     * Static so the forms and the tour can reach them; they belong to the last created activity.
     */
    public static ImageButton actionButtonSave;
    public static ImageButton actionButtonGoBack;

    private SharedPreferences preferences;
    private ViewPager viewPager;

    private List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();
        list.add(new FragmentAddIncome());
        list.add(new FragmentAddExpense());
        list.add(new FragmentTransfer());
        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        Function func = new Function(this);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        actionButtonGoBack = (ImageButton) findViewById(R.id.actionButtonGoBack);
        actionButtonGoBack.setImageResource(theme.getNavigationIcon());
        actionButtonSave = theme.setActionButton(R.id.actionButtonSave);

        // Read before the pages are built, because each page checks it in onResume to decide
        // whether its amount field takes the focus.
        int index = preferences.getInt("pager_index", PAGE_INCOME);

        final TabLayout tabLayout = theme.setTabLayout(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.income));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.expense));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The forms keep their views in static fields, so all three pages stay alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new AdapterWelcome(getSupportFragmentManager(), getFragments()));
        viewPager.setCurrentItem(index);
        TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
        if (tab != null) {
            tab.select();
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                preferences.edit().putInt("pager_index", position).apply();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        actionButtonGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentPage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(this, this, this.getClass().getSimpleName());
    }

    private void saveCurrentPage() {
        switch (viewPager.getCurrentItem()) {
            case PAGE_INCOME:
                FragmentAddIncome.saveMovement();
                break;
            case PAGE_EXPENSE:
                FragmentAddExpense.saveMovement();
                break;
            case PAGE_TRANSFER:
                FragmentTransfer.saveTransfer();
                break;
            default:
                break;
        }
    }
}
