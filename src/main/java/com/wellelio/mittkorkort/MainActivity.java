/*
 * Hosts the main screen: a toolbar with a navigation drawer whose four items switch between
 * academy, schedule, chat and settings pages. Each page is a BasePage view swapped into
 * contentLayout by showPage. The academy page reports user actions through its listener, and the
 * activity turns each into an Intent for the matching screen, passing the event or practice object
 * as a JSON extra. onResume and onPause register and unregister the receivers that refresh data
 * and drawer indicators, and onStart reconnects billing to refresh the price and purchase state.
 * Saved state stores the current page's position in pages.
 */
package com.wellelio.mittkorkort;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.wellelio.mittkorkort.CustomDrawerLayout.DrawerItem;
import com.wellelio.mittkorkort.academy.AcademyPageView;
import com.wellelio.mittkorkort.academy.TheoryDetailsActivity;
import com.wellelio.mittkorkort.academy.ViewPracticeHistoryActivity;
import com.wellelio.mittkorkort.academy.WatchVideoActivity;
import com.wellelio.mittkorkort.chat.ChatPageView;
import com.wellelio.mittkorkort.chat.ChatWebViewActivity;
import com.wellelio.mittkorkort.firebase.CustomFirebaseMessagingService;
import com.wellelio.mittkorkort.gettingstarted.GettingStartedActivity;
import com.wellelio.mittkorkort.iab.PurchaseActivity;
import com.wellelio.mittkorkort.net.models.structures.ITheoryStatisics;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;
import com.wellelio.mittkorkort.practice.PracticeTestActivity;
import com.wellelio.mittkorkort.practiceexercise.PracticeExerciseActivity;
import com.wellelio.mittkorkort.practicehistroy.PracticeHistoryActivity;
import com.wellelio.mittkorkort.schedule.ScheduleWebViewActivity;
import com.wellelio.mittkorkort.theory.TheoryInformationActivity;
import com.wellelio.mittkorkort.views.ImageViewWithNotification;

import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.SimplybookHelper;
import app.util.StringUtils;

import schedulepage.SchedulePage;
import settingspage.SettingsPage;
import support.SupportManager;
import pages.BasePage;
import quiz.QuizConstants;
import analytics.EventLogger;
import rating.RatingPrompt;
import rating.RatingPromptChecker;
import analytics.AnalyticsTracker;
import prefs.AppPreferences;
import actions.AppActions;
import widgets.SupportWidget;
import billing.BillingManager;
import billing.BillingUtils;
import drawer.NavigationDrawerHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	
	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	/**
	 * Closed by every drawer item before it switches pages.
	 */
	protected DrawerLayout drawerLayout;
	
	private CustomDrawerLayout drawerView;
	
	private BroadcastReceiver dataReceiver;
	private BroadcastReceiver chatReceiver;
	/**
	 * Used both as the toggle's arrow drawable and, together with notificationIcon, as a target of
	 * AnalyticsTracker.updateIndicators.
	 */
	private NavigationDrawerHelper drawerHelper;
	/**
	 * The Chat row's icon, taken from drawer position 2.
	 */
	private ImageViewWithNotification notificationIcon;
	private LinearLayout contentLayout;
	
	/**
	 * Order is academy, schedule, chat, settings (indices 0 to 3); saved state stores an index
	 * into this list, so reordering it changes which page a restored index selects.
	 */
	private ArrayList<BasePage> pages;
	/**
	 * Null until the first showPage call in onCreate.
	 */
	protected BasePage currentPage;
	private AcademyPageView academyPage;
	private SchedulePage schedulePage;
	private SettingsPage settingsPage;
	private ChatPageView chatPage;

	SupportWidget supportWidget;
	
	private BillingManager billingManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created before anything else; onStart connects it and onDestroy releases it.
        billingManager = new BillingManager(this);
        
		setContentView(R.layout.activity_main);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.app_name);

		drawerLayout = findViewById(R.id.drawer_layout);
		drawerHelper = new NavigationDrawerHelper(getSupportActionBar().getThemedContext());
		
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
				this,
				drawerLayout,
				toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			
			// Both opening and closing the drawer end the support session and hide the support
			// widget.
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				endSupportSession();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				endSupportSession();
			}
			
			
		};
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.setDrawerArrowDrawable(drawerHelper);
		// Called after the custom arrow drawable is set, so the drawable reflects the drawer's
		// current open or closed state.
		drawerToggle.syncState();
		
		drawerView = 	findViewById(R.id.drawer_view_layout);
		
		// The click listeners built here read the page fields only when tapped, after they are
		// assigned below. This call also creates the two receivers that onResume registers.
		setupDrawerItems();
		
		pages = new ArrayList<BasePage>();
		
		contentLayout = findViewById(R.id.layoutMainContent);
		
		academyPage = new AcademyPageView(this);
		schedulePage = new SchedulePage(this);
		settingsPage = new SettingsPage(this);
		chatPage = new ChatPageView(this);
		
		
		// Insertion order defines the indices saved by onSaveInstanceState and read back on
		// restore.
		pages.add(academyPage);
		pages.add(schedulePage);
		pages.add(chatPage);
		pages.add(settingsPage);
		
		
		academyPage.setAcademyPageListener(new AcademyPageView.AcademyPageListener() {
			
			@Override
			public void onTheoryDetails(ITheoryStatisics stats) {
				openTheoryDetails(stats);
			}
			
			@Override
			public void onTheoryQuiz(theoryEvent evt) {
				openTimedTest(evt);
			}
			
			@Override
			public void onTheoryTest(theoryEvent evt) {
				openPracticeTest(evt);
			}
			
			@Override
			public void onTheoryMiniTest(theoryEvent evt) {
				openMiniTest(evt);
			}
			
			@Override
			public void onTheoryBuy(theoryEvent evt) {
				// show purchase
				startPurchaseActivity();
			}
			
			@Override
			public void onTheoryVideo(theoryEvent evt) {

				// play video
				Intent startWatchVideoActivity = new Intent(MainActivity.this, WatchVideoActivity.class);
				startWatchVideoActivity.putExtra("theoryEventData", JsonUtils.toJson(evt));
				startActivity(startWatchVideoActivity);

			}
			
			@Override
			public void onStudyOpen(String token) {
				// A null token opens nothing; otherwise the token is appended as a query parameter
				// to a fixed address opened through SimplybookHelper.
				if (token != null) {
					SimplybookHelper.openInBrowser(MainActivity.this, "https://app.lessons.example/?mdao-token=" + token);
				}
			}
			
			@Override
			public void onPracticeHistory() {
				startPracticeHistory();
				
				
			}
			
			@Override
			public void onTryMiniTest() {
				openFullPracticeTest();
			}
			
			@Override
			public void onPurchaseClick() {
				
				handlePurchase();
			}
			
			@Override
			public void onPracticeMdaLesson(IUserPractice practice) {
				// The Mda lesson, Mda test lesson and Mda intro course callbacks all ignore their
				// argument and open the schedule without practice data.
				openScheduleDefault();				
			}
			
			@Override
			public void onPracticeStartNew(IUserPractice practice) {
				openGettingStarted(practice);
				
			}
			
			@Override
			public void onPracticeMdaTestLesson(IUserPractice practice) {
				openScheduleDefault();
				
			}
			
			@Override
			public void onPracticeLesson(IUserPractice practice) {
				openPracticeExercise(practice);
			}
			
			@Override
			public void onPracticeFinishScheduledLesson(IUserPractice practice) {
				openSchedule(practice);
			}
			
			@Override
			public void onPracticeMdaIntroCourse(IUserPractice practice) {
				openScheduleDefault();
			}
			
			@Override
			public void onPracticeDrivingExercise(IUserPractice practice) {
				openPracticeExercise(practice);
			}
			
			@Override
			public void onPracticeBuy(IUserPractice practice) {
				startPurchaseActivity();
				
			}
			
			@Override
			public void onTheoryExternalUrl(String link) {
				openUrl(link);
			}
		});
		
		// A null bundle means a fresh start, so a chatId extra from a notification decides the
		// first page; otherwise the page is restored.
		if (savedInstanceState == null) {
			String chatId = null;
			if (getIntent() != null && getIntent().getExtras() != null &&
					getIntent().getExtras().containsKey("chatId")) {
				Bundle bundle = getIntent().getExtras();
				chatId = bundle.getString("chatId");
			}
			
			if (chatId == null) {
				showPage(academyPage, true);
				EventLogger.logScreenView("Academy", "MainActivity");
			} else {
				Log.e(LOG_TAG, "app opened from notification");
				// The chat page is shown underneath and the chat screen is launched on top of it,
				// so going back lands on the chat page.
				showPage(chatPage, true);
				EventLogger.logScreenView("Support", "MainActivity");
				Intent intent = new Intent(this, ChatWebViewActivity.class);
				intent.putExtra("chatId", chatId);
				startActivity(intent);
			}
		} else {
			int currentPageIndex = savedInstanceState.getInt("currentPage");
			// animate is false, so onShow is skipped; each page then restores its own state from
			// the same bundle.
			showPage(pages.get(currentPageIndex), false);
			for (int i = 0; i < pages.size(); i++) {
				pages.get(i).restoreState(savedInstanceState);
			}
		}
        
		// Always created so endSupportSession can hide it; it is attached to the toolbar's
		// navigation button only when the widget is enabled.
		supportWidget = SupportManager.createWidget(this);
		if (SupportManager.isWidgetEnabled()) {
			supportWidget.attachTo(findNavigationButton(toolbar));
		}
		
		// Inform user about the v1 to v2 migration.
		if (AppPreferences.isFirstRun()) {
			// Cleared before the dialog is shown, so the message appears once even if the dialog
			// is never dismissed.
			AppPreferences.setFirstRun(false);
			DialogUtils.showHtmlMessage(this, getString(R.string.v1Tov2_user_msg), true);
		}
		
	}
	
	public void startPracticeTestClick(View view) {
		// A null event means no theoryEventData extra is added to the test Intent.
		openPracticeTest(null);
	}
	
	/**
	 * Toolbar has no direct getter for its navigation button. The method gives it a content
	 * description (its existing one, or a temporary label) and searches the toolbar's views by
	 * that text. It returns the first match, or null if none is found.
	 */
	public static View findNavigationButton(Toolbar toolbar) {
		
	    String originalDescription = toolbar.getNavigationContentDescription() != null
	    		? toolbar.getNavigationContentDescription().toString()
	    		: null;
	    String description = !TextUtils.isEmpty(originalDescription)
	    		? originalDescription
	    		: "navigationIcon";
		toolbar.setNavigationContentDescription(description);
		ArrayList<View> outViews = new ArrayList<View>();
		toolbar.findViewsWithText(outViews, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		View view = null;
		if (outViews.size() > 0) {
			view = outViews.get(0);
		}
		// A temporary label is removed again. An originally empty description also ends up as
		// null.
		if (originalDescription == null || originalDescription.isEmpty())
			toolbar.setNavigationContentDescription(null);
		
		return view;
	}
	private void startPurchaseActivity() {
		Intent intent = new Intent(this, PurchaseActivity.class);
		startActivity(intent);
	}
	
	private void startPracticeHistory() {
		startActivity(new Intent(this, ViewPracticeHistoryActivity.class));
	}
	
	private void handlePurchase() {
		// Only the first purchase in the list is handled. Its token is processed with no callback,
		// the local platinum flag is set at once, and the academy data is refreshed when
		// processPurchase completes.
		billingManager.launchPurchaseFlow(this, new BillingUtils.PurchaseListener() {
			
			@Override
			public void onPurchasesUpdated(List<? extends Purchase> purchaseList) {
				if (purchaseList != null && purchaseList.size() > 0) {

					billingManager.processPurchaseToken(purchaseList.get(0).getPurchaseToken(), null);
					
					AppPreferences.setPlatinumUser(true);
					billingManager.processPurchase(purchaseList.get(0), new Runnable() {
						
						@Override
						public void run() {
							academyPage.refreshData();
						}
					});
				}
				
			}


			@Override
			public void onError(int responseCode, String debugMessage) {
				// A user cancelling is not reported; every other error code shows the billing
				// debug message in a toast.
				if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
					Toast.makeText(MainActivity.this, "Error " + debugMessage, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
	}
	
	
	private void openUrl(String urlString) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlString));
		startActivity(intent);
	}
	
	private void openTheoryDetails(ITheoryStatisics stats) {
		Intent intent = new Intent(MainActivity.this, TheoryDetailsActivity.class);
		intent.putExtra("data", JsonUtils.toJson(stats));
		startActivity(intent);

	}
	
	/**
	 * A blank page title hides the text title and enables the action bar's custom view; a
	 * non-blank one does the opposite and sets the text.
	 */
	private void updateActionBarTitle() {
		if (currentPage == null) {
			return;
		}
		String title = currentPage.getTitle();
		if (StringUtils.isBlank(title)) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setTitle(title);
		}
	}
	
	/**
	 * Items are added in the order Academy, Schedule, Chat, Settings; that order fixes the row
	 * index used for notificationIcon below.
	 */
	private void setupDrawerItems() {
		ArrayList<DrawerItem> drawerItemList = new ArrayList<DrawerItem>();
		drawerItemList.add(new DrawerItem(ContextCompat.getDrawable(this, R.drawable.driving_button),
				getString(R.string.Academy), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						drawerLayout.closeDrawers();
						showPage(academyPage, true);
						EventLogger.logScreenView("Academy", "MainActivity");
					}
				}));
		drawerItemList.add(new DrawerItem(ContextCompat.getDrawable(this, R.drawable.schedule_button),
				getString(R.string.Schedule), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						drawerLayout.closeDrawers();
						openScheduleDefault();
					}
				}));
		drawerItemList.add(new DrawerItem(ContextCompat.getDrawable(this, R.drawable.chat_button),
				getString(R.string.Chat), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						drawerLayout.closeDrawers();
						showPage(chatPage, true);
						EventLogger.logScreenView("Support", "MainActivity");
					}
				}));
		drawerItemList.add(new DrawerItem(ContextCompat.getDrawable(this, R.drawable.settings_button),
				getString(R.string.Settings), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						drawerLayout.closeDrawers();
						showPage(settingsPage, true);
						EventLogger.logScreenView("Settings", "MainActivity");
					}
				}));
		
		drawerView.setDrawerItems(drawerItemList);
		// Position 2 is the Chat row from the list above.
		notificationIcon = drawerView.getDrawerItemImageView(2);
		
		// Listens for AppActions.dataUpdatedAction while the activity is resumed. It updates the
		// tracker, then refreshes the drawer indicators.
		dataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AnalyticsTracker.update();
				onDataUpdated();
				updateDrawerStatus();
			}
		};
		
		// Registered through AnalyticsTracker. It always refreshes the indicators, but reloads the
		// chat page only while that page is showing.
		chatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateDrawerStatus();
				if (currentPage == chatPage) {
					chatPage.refresh();
				}
			}
		};
	}
	
	public void openPracticeExercise(IUserPractice practice) {
		Intent intent = new Intent(this, PracticeExerciseActivity.class);
		intent.putExtra("data", JsonUtils.toJson(practice));
		startActivity(intent);
	}
	
	public void openFullPracticeTest() {
		endSupportSession();
		
		// Uses the shared default question set instead of one taken from a theory event.
		final int[] questionsList = QuizConstants.defaultQuestionIds;
		// 5 * 60 * 1000;
		long practiceDurationInMs = 300000L;

		Intent intent = new Intent(MainActivity.this, PracticeTestActivity.class);
		intent.putExtra("practiceDuration", practiceDurationInMs);
		// pass quiz objects as ints
		intent.putExtra("quizQuestions", questionsList);
		startActivity(intent);
		
	}
	
	public void openSchedule(IUserPractice practice) {
		Intent intent = new Intent(this, ScheduleWebViewActivity.class);
		if (practice != null) {
			intent.putExtra("userPracticeData", JsonUtils.toJson(practice));
		}
		startActivity(intent);
		EventLogger.logScreenView("Schedule", "MainActivity");
	}
	
	/**
	 * Reads the question ids and duration from the event's action. Integer.valueOf throws
	 * NumberFormatException if the duration is not a whole number.
	 */
	public void openTimedTest(theoryEvent evt) {
		endSupportSession();
		
		int[] questionList = evt.action().resource().getResourceData().getQuizQuestionIds().question_ids;
		int mins = Integer.valueOf(evt.action().duration());
		// The duration is in minutes; for example "20" gives 20 * 60 * 1000 = 1,200,000 ms.
		long practiceDuration = mins * 60 * 1000;

		Intent intent = new Intent(MainActivity.this, PracticeTestActivity.class);
		intent.putExtra("practiceDuration", practiceDuration);
		// pass quiz objects as ints
		intent.putExtra("quizQuestions", questionList);
		intent.putExtra("theoryEventData", JsonUtils.toJson(evt));
		startActivity(intent);
	}
	
	public void openMiniTest(theoryEvent evt) {

		endSupportSession();
		
		Intent intent = new Intent(this, PracticeTestActivity.class);
		// Passes only the flag and the event; unlike the timed test, it sends no duration or
		// question list.
		intent.putExtra("isMiniTest", true);
		intent.putExtra("theoryEventData", JsonUtils.toJson(evt));
		startActivity(intent);
		
	}
	
	public void openPracticeTest( theoryEvent evt ) {

		endSupportSession();

		Intent intent = new Intent(MainActivity.this, PracticeTestActivity.class);

		if( evt !=null ){
			intent.putExtra("theoryEventData", JsonUtils.toJson(evt));
		}

		startActivity(intent);
		
	}
	
	public void openGettingStarted(IUserPractice practice) {
		Intent intent = new Intent(this, GettingStartedActivity.class);
		intent.putExtra("data", JsonUtils.toJson(practice));
		startActivity(intent);
	}
	
	/**
	 * The current page gets the first chance to consume back. Any other page falls back to the
	 * academy page, and only the academy page lets the activity finish.
	 */
	@Override
	public void onBackPressed() {
		
		// make sure this is handled by the current active page
		if( currentPage.handleBackPressed() ){
			return;
		}
		
		// otherwise go back to the academy page
		if (currentPage!=academyPage ) {
			showPage(academyPage, true);
			EventLogger.logScreenView("Academy", "MainActivity");
			return;
		}

		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingManager.destroy();

	}

	/**
	 * Handles a notification tap while the activity already exists. It mirrors the chatId branch
	 * of onCreate, but without a chatId the current page is left unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String chatId = null;
		if (intent != null && intent.getExtras() != null &&
				intent.getExtras().containsKey("chatId")) {
			Bundle bundle = intent.getExtras();
			chatId = bundle.getString("chatId");
		}
		
		if (chatId != null) {
			showPage(chatPage, true);
			EventLogger.logScreenView("Support", "MainActivity");
			Intent openIntent = new Intent(this, ChatWebViewActivity.class);
			openIntent.putExtra("chatId", chatId);
			startActivity(openIntent);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returns true once a page is showing, even if that page has no menu (getMenu() of 0 or
		// less inflates nothing); before that, no menu is shown.
		if (currentPage != null) {
		
			if (currentPage.getMenu() > 0) {
				getMenuInflater().inflate(currentPage.getMenu(), menu);
			}
			return true;
		
		}

		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		// The chat and settings items are consumed without any action.
		if (id == R.id.action_chat) {
			return true;

		} else if (id == R.id.action_settings) {

			return true;

		} else if (id == R.id.action_theory_history) {
			EventLogger.logEvent("theory","showHistory");
			startActivity(new Intent(this, PracticeHistoryActivity.class));
			return true;

		} else if (id == R.id.action_theory_info) {
			EventLogger.logEvent("theory","showInfo");
			startActivity(new Intent(this, TheoryInformationActivity.class));
			return true;
		} else if (id == R.id.action_schedule_home) {
			EventLogger.logEvent("schedule","reload");
			// Reloads the schedule page in place rather than opening a new screen.
			schedulePage.reload();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters exactly the two receivers registered in onResume, so none stays active while
		// the activity is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
		AnalyticsTracker.onPause();
		AnalyticsTracker.unregisterReceiver(this, chatReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered before the page refresh and the indicator update, so broadcasts
		// sent during those calls are delivered.
		CustomFirebaseMessagingService.onAppResumed();
		LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, new IntentFilter(AppActions.dataUpdatedAction));
		AnalyticsTracker.registerReceiver(this, chatReceiver);
		if (currentPage != null) {
			currentPage.refresh();
		}
		AnalyticsTracker.onResume();
		updateDrawerStatus();
		// The rating prompt check runs on every resume.
		if(RatingPromptChecker.shouldShowPrompt(this)) {
			RatingPrompt.show(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the current page's position in pages, which onCreate reads back with pages.get.
		// Every page then writes its own state into the same bundle before super saves the view
		// hierarchy.
		outState.putInt("currentPage", pages.lastIndexOf(currentPage));
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Only the academy page is refreshed here; onResume refreshes whichever page is current.
		if (currentPage == academyPage) {
			academyPage.refresh();
		}

		// Runs in sequence: connect, then query purchases, then query product details. The first
		// runnable passed to queryPurchases loads prices; the second compares the platinum flag
		// with the value read before the query.
		billingManager.startConnection(new Runnable() {
			@Override
			public void run() {
				// Snapshot taken before queryPurchases, so any difference found afterwards means
				// the stored flag changed while the query ran.
				final boolean userHasPlatinum = AppPreferences.isPlatinumUser();
				billingManager.queryPurchases(MainActivity.this, new Runnable() {
					@Override
					public void run() {

						billingManager.queryDetails(new BillingUtils.BillingQueryListener() {

							@Override
							public void onDetailsLoaded(List<com.android.billingclient.api.ProductDetails> detailsList) {
								String priceString = null;
								// Keeps the first non-null price. An empty list or all-null prices
								// leaves priceString null, and that null is still passed to the
								// academy page.
								for (com.android.billingclient.api.ProductDetails details : detailsList) {
									priceString = BillingUtils.priceHelper.getPrice(details);
									if (priceString != null) {
										break;
									}
								}
								academyPage.setPurchaseButtonPriceText(priceString);
							}

							@Override
							public void onError(int responseCode, String debugMessage) {

							}
						});
						
					}
				}, new Runnable() {
					
					@Override
					public void run() {
						// If the purchase status was changed then reload the academy data
						if (userHasPlatinum != AppPreferences.isPlatinumUser()) {
							// The academy data is reloaded one second later on the academy page's
							// view queue.
							academyPage.postDelayed(new Runnable() {
								@Override
								public void run() {
									academyPage.refreshData();
								}
							}, 1000);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Detaches every page that is currently attached, calling onHide on it, then makes the given
	 * page current. The title and menu are updated before the page is added. onShow runs only when
	 * animate is true.
	 */
	protected void showPage(BasePage page, boolean animate) {
		for (BasePage basePage : pages) {
			if (basePage.getParent() != null) {
				basePage.onHide();
				contentLayout.removeView(basePage);
			}
		}
		currentPage = page;
		updateActionBarTitle();
		// Triggers onCreateOptionsMenu again, which inflates the new page's menu.
		invalidateOptionsMenu();
		contentLayout.addView(page);
		if (animate) {
			currentPage.onShow();
		}
	}
	
	private void onDataUpdated() {
	}
	
	/**
	 * Ends the support session, then hides the widget. The null check covers calls made before
	 * onCreate creates the widget, and any exception from hide is swallowed.
	 */
	private void endSupportSession() {
		SupportManager.endSession();
		if (supportWidget != null) {
			try {
				supportWidget.hide();
			} catch (Exception e) {
			}
		}
	}
	
	private void updateDrawerStatus() {
		// Passes the drawer toggle drawable and the Chat row icon to the tracker to refresh their
		// indicators.
		AnalyticsTracker.updateIndicators(drawerHelper, notificationIcon);
	}
	
	public void openScheduleDefault() {
		// Opens the schedule screen with no userPracticeData extra.
		openSchedule(null);
	}
	
}
