/*
 * Shows a widget list of inbox SMS messages and non-outgoing calls from the last seven days,
 * newest first. onCreate loads the themed drawables and then calls Load. Load wires up the list
 * and its click handling, starts the first load and registers content observers on the SMS and
 * call log providers, and each observer change calls LoadConversations again. LoadConversations
 * sets the seven-day cutoff, cancels a running ConversationLoader and starts a new one. That
 * loader merges LoadSMSConversations and LoadPhoneConversations, sorts them with DATE_ORDER and
 * installs a fresh ConversationAdapter. Touch interception arms a delayed long-press check so the
 * whole widget can be long-pressed even over the list, and onDestroy cancels the loader, detaches
 * the adapter and unregisters both observers.
 */
package com.valberen.gde.gui.elements;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Contacts;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.generic.BackgroundTask;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.resources.ThemeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConversationWidgetView extends GDEWidgetHostView implements GDEView {
    /**
     * Sorts newest first: when e1.Time is 2000 and e2.Time is 1000 it returns -1, so e1 goes
     * ahead. Comparing instead of subtracting keeps a large long difference from overflowing when
     * it is turned into an int.
     */
    public static final Comparator<Conversation> DATE_ORDER = new Comparator<Conversation>() {
        public int compare(Conversation e1, Conversation e2) {
            return e1.Time > e2.Time ? -1 : (e1.Time < e2.Time ? 1 : 0);
        }
    };


    /**
     * doInBackground builds the merged, sorted list and onPostExecute puts it on screen; a new
     * task is created for every load by StartConversationLoader.
     */
    private class ConversationLoader extends BackgroundTask<Void, ArrayList<Conversation>, ArrayList<Conversation>> {
        @Override
        protected void onPostExecute(ArrayList<Conversation> result) {
            try {
                // A new adapter is built over the loader's own result list on every load, rather
                // than refilling the previous adapter.
                mAdapter = new ConversationAdapter(GDE.getActiveInstance(), result);
                ListViewConversation.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            }
            catch (Exception ex) {
            }
        }

        @Override
        protected ArrayList<Conversation> doInBackground(Void... params) {
            ArrayList<Conversation> conversations = new ArrayList<Conversation>();
            try {
                // SMS rows are added before calls; Collections.sort is stable, so an SMS and a
                // call with equal Time keep that order.
                conversations.addAll(LoadSMSConversations());
                conversations.addAll(LoadPhoneConversations());
                Collections.sort(conversations, DATE_ORDER);
            }
            catch (Exception ex) {
            }
            // If a query throws outside its own try, the catch above skips the sort and returns
            // what was added so far. For example, a failing call log query leaves only SMS rows,
            // in the SMS query's own date DESC order.
            return conversations;
        }
    }

    /**
     * Flat record filled by the two loaders, which set Type to SMS_CONVERSATION or
     * PHONE_CONVERSATION; the adapter and the click listener branch on Type.
     */
    public class Conversation {
        public static final int SMS_CONVERSATION = 0;
        public static final int EMAIL_CONVERSATION = 1;
        public static final int PHONE_CONVERSATION = 2;
        public static final int GTALK_CONVERSATION = 3;

        /**
         * URI string that the click listener parses into an ACTION_VIEW intent: a conversation
         * thread URI for SMS, a call log entry URI for calls.
         */
        public String IntentData = "";
        public String Address;
        public String Body;
        public String Subject;
        /**
         * Provider date in milliseconds; it is compared against mMinTimeStamp, ordered by
         * DATE_ORDER and shown as relative time.
         */
        public long Time;
        /**
         * For SMS, the person column, used as the contact row id for the display-name lookup; it
         * stays 0 for calls.
         */
        public int Person;
        public int Type = SMS_CONVERSATION;
        // Common
        public int Id = 0;
        public int ThreadId = 0;
        // SMS
        public int Read = 0;
        // PHONE
        public int Status = 0;
        /**
         * Call length in seconds from the call log duration column; getView turns it into minutes
         * or seconds.
         */
        public int Duration = 0;
    }

    /**
     * Backs the list with the loader's result; getItemId returns the provider _id of each row.
     */
    public class ConversationAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private final ArrayList<Conversation> mConversations;

        public ConversationAdapter(Context context, ArrayList<Conversation> Conversations) {
            mConversations = Conversations;
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mConversations.size();
        }

        public Conversation getItem(int position) {
            return mConversations.get(position);
        }

        public long getItemId(int position) {
            Conversation item = mConversations.get(position);
            return item.Id;
        }

        /**
         * Rows of both types in use rewrite all four child views (sender, time, icon and subject),
         * so a recycled convertView keeps nothing from its previous row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_conversation_row, parent, false);
            }

            TextView ConversationFrom = (TextView) convertView.findViewById(R.id.ConversationFrom);
            TextView ConversationSubject = (TextView) convertView.findViewById(R.id.ConversationSubject);
            TextView ConversationTime = (TextView) convertView.findViewById(R.id.ConversationTime);
            ImageView ConversationType = (ImageView) convertView.findViewById(R.id.ConversationType);

            Conversation conversation = getItem(position);

            ConversationFrom.setText(conversation.Address);
            // Relative text such as "5 minutes ago"; false asks DateUtils for no preposition.
            ConversationTime.setText(DateUtils.getRelativeTimeSpanString(mContext, conversation.Time, false));

            if (conversation.Type == Conversation.SMS_CONVERSATION) {
                ConversationType.setImageDrawable(mIconSMSIncoming);
                // Bodies of 40 characters or more are cut to the first 40 plus "...". A null Body
                // shows as an empty subject.
                if (conversation.Body != null && conversation.Body.length() >= 40) {
                    ConversationSubject.setText(conversation.Body.subSequence(0, 40) + "...");
                }
                else {
                    ConversationSubject.setText(conversation.Body);
                }
            }

            if (conversation.Type == Conversation.PHONE_CONVERSATION) {
                // Status holds the call log type column; 3 shows as missed and 1 as incoming.
                // Other values, such as voicemail, show no icon and no subject.
                if (conversation.Status == CallLog.Calls.MISSED_TYPE) {
                    ConversationType.setImageDrawable(mIconCallMissed);
                    ConversationSubject.setText("Missed call");
                }
                else if (conversation.Status == CallLog.Calls.INCOMING_TYPE) {
                    ConversationType.setImageDrawable(mIconCallIncoming);

                    // Whole minutes come from integer division: 119 seconds shows "Duration 1
                    // minutes", and 59 seconds shows "Duration 59 seconds".
                    if (conversation.Duration >= 60) {
                        ConversationSubject.setText("Duration " + (conversation.Duration / 60) + " minutes");
                    }
                    else {
                        ConversationSubject.setText("Duration " + conversation.Duration + " seconds");
                    }


                }
                else {
                    ConversationType.setImageDrawable(null);
                    ConversationSubject.setText("");
                }
            }

            return convertView;
        }

    }

    /**
     * Found in Load from the inflated widget layout; it is null before then, which is why
     * onLoadDrawables checks it.
     */
    private ListView ListViewConversation;

    private Drawable mIconSMSIncoming;
    private Drawable mIconCallIncoming;
    private Drawable mIconCallMissed;

    private Drawable mBackgroundDrawable;
    /**
     * Built in onLoadDrawables and applied in Load, so onCreate must load the drawables before
     * calling Load.
     */
    private StateListDrawable mListSelector;

    ConversationLoader mConversationLoader;

    private final ArrayList<Conversation> mConversations = new ArrayList<Conversation>();

    private ConversationAdapter mAdapter;

    /**
     * Cutoff in milliseconds, set by LoadConversations; both queries use it as their "date >="
     * filter.
     */
    private long mMinTimeStamp;

    ContentResolver mContentResolver;

    public ConversationWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    /**
     * Returns false, so the list keeps getting touches while a long-press timer runs on down. Once
     * a long click has fired, the next event is consumed and the flag reset; intercepting then
     * cancels the list's gesture, so the release is not also taken as an item tap.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHasPerformedLongPress) {
            // A long press was performed, so consume this event
            mHasPerformedLongPress = false;
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                postCheckForLongClick();
                break;

            case MotionEvent.ACTION_UP:
            // Releasing or cancelling before the delay removes the pending check, so a short tap
            // never reaches performLongClick.
            case MotionEvent.ACTION_CANCEL:
                mHasPerformedLongPress = false;
                if (mPendingCheckForLongPress != null) {
                    removeCallbacks(mPendingCheckForLongPress);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        return false;
    }

    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // Lets run() ignore a check that was posted before the view was detached and attached
        // again.
        mPendingCheckForLongPress.rememberWindowAttachCount();
        // With a 500 ms system timeout, the check runs after 750 ms.
        postDelayed(mPendingCheckForLongPress, (int) (ViewConfiguration.getLongPressTimeout() * 1.5f));
    }

    /**
     * Besides the base class cancel, also drops this view's own pending check and long-press flag.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    @Override
    public void setTag(Object tag) {

        super.setTag(tag);
    }

    /**
     * All steps share one try. If the list view lookup fails, nothing is loaded and neither
     * observer is registered.
     */
    public void Load() {

        try {
            mContentResolver = GDE.getActiveInstance().getContentResolver();

            ListViewConversation = (ListView) findViewById(R.id.ListViewConversation);
            ListViewConversation.setFadingEdgeLength(0);
            ListViewConversation.setDrawingCacheEnabled(false);
            ListViewConversation.setScrollingCacheEnabled(false);
            ListViewConversation.setSelector(mListSelector);
            ListViewConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item is the Conversation built by a loader, so Type and
                    // IntentData come straight from the provider row.
                    Conversation conversation = (Conversation) parent.getItemAtPosition(position);

                    if (conversation.Type == Conversation.SMS_CONVERSATION) {
                        try {
                            Intent smsIntent = new Intent();
                            smsIntent.setAction(Intent.ACTION_VIEW);
                            smsIntent.setData(Uri.parse(conversation.IntentData));
                            GDE.getActiveInstance().getActivityController().startActivitySafely(smsIntent);
                        } catch (Exception ex) {
                        }
                    }

                    if (conversation.Type == Conversation.PHONE_CONVERSATION) {
                        try {
                            Intent calllogIntent = new Intent();
                            calllogIntent.setAction(Intent.ACTION_VIEW);
                            calllogIntent.setData(Uri.parse(conversation.IntentData));
                            GDE.getActiveInstance().getActivityController().startActivitySafely(calllogIntent);
                        } catch (Exception ex) {
                            Intent dialIntent = new Intent();
                            dialIntent.setAction(Intent.ACTION_DIAL);
                            GDE.getActiveInstance().getActivityController().startActivitySafely(dialIntent);
                        }
                    }
                }
            });

            LoadConversations();


            try {
                // The handler carries onChange to the looper of the thread running Load;
                // ConversationHandler itself handles no messages.
                Handler SMSHandler = new ConversationHandler();
                mSMSObserver = new ConversationContentObserver(SMSHandler, GDE.getActiveInstance());
                mContentResolver.registerContentObserver(Uri.parse("content://sms/"), true, mSMSObserver);
            } catch (Exception ex) {
                Log.d("GDE", "Error: " + ex.getMessage());
            }

            try {
                Handler PhoneHandler = new ConversationHandler();
                mPhoneObserver = new ConversationContentObserver(PhoneHandler, GDE.getActiveInstance());
                mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mPhoneObserver);
            } catch (Exception ex) {
                Log.d("GDE", "Error: " + ex.getMessage());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called once from Load and again on every observer change; each call rebuilds the whole list
     * from both providers.
     */
    public void LoadConversations() {
        destroyDrawingCache();
        try {
            // Seven days is 7 × 24 × 3600 × 1000 = 604,800,000 ms before now.
            mMinTimeStamp = System.currentTimeMillis() - (7 * 24 * 3600 * 1000L);
            mConversations.clear();
            // A loader still RUNNING is cancelled before the new one starts; a loader in any other
            // state is left as is, and the field then points to the new task.
            StopConversationLoader();
            StartConversationLoader();

        } catch (Exception ex) {
        }
    }

    public void StopConversationLoader() {
        if (mConversationLoader != null) {
            if (mConversationLoader.getStatus() == BackgroundTask.Status.RUNNING) {
                mConversationLoader.cancel(true);
            }
        }
    }

    public void StartConversationLoader() {
        // execute returns the task itself, which is kept so the next load can cancel it.
        mConversationLoader = (ConversationLoader) new ConversationLoader().execute();
    }

    /**
     * Reads mMinTimeStamp, so LoadConversations must set the cutoff first. For each inbox row it
     * also queries the Contacts.People table by person id to replace the address with a display
     * name.
     */
    public ArrayList<Conversation> LoadSMSConversations() {
        final String SORT_ORDER = "date DESC";
        Cursor cursor = null;

        final ArrayList<Conversation> smsConversations = new ArrayList<Conversation>();

        cursor = GDE.getActiveInstance().getContentResolver().query(
                        Uri.parse("content://sms/inbox"),
                        new String[]{"_id", "thread_id", "address", "person", "date", "body", "read"},
                        "date >=" + mMinTimeStamp,
                        null,
                        SORT_ORDER
                );

        try {
            cursor.moveToFirst();
            // An empty cursor ends the loop at once. A null cursor or any thrown exception jumps
            // to the catch, which keeps the rows already added.
            while (!cursor.isAfterLast() && cursor.getCount() != 0) {
                final Conversation smsConversation = new Conversation();
                smsConversation.Type = Conversation.SMS_CONVERSATION;
                smsConversation.Id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                smsConversation.ThreadId = cursor.getInt(cursor.getColumnIndexOrThrow("thread_id"));
                smsConversation.Read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
                smsConversation.Person = cursor.getInt(cursor.getColumnIndexOrThrow("person"));

                smsConversation.Address = cursor.getString(cursor.getColumnIndexOrThrow("address"));

                // For person 12 this builds the People content URI ending in /12.
                Uri personUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, smsConversation.Person);
                Cursor personCursor = GDE.getActiveInstance().getContentResolver().query(
                                personUri,
                                new String[]{"_id", "display_name"},
                                null,
                                null,
                                null
                        );
                try {
                    // When no contact row matches, Address keeps the raw address column value.
                    if (personCursor.getCount() > 0) {
                        personCursor.moveToFirst();
                        smsConversation.Address = personCursor.getString(personCursor.getColumnIndexOrThrow("display_name"));
                    }
                }
                catch (Exception ex) {
                    smsConversation.Address = "-"; // Should display no name / number if cant pickup this
                }
                personCursor.close();

                smsConversation.Body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                smsConversation.Time = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

                // Opening this thread URI shows the whole conversation instead of a single
                // message.
                smsConversation.IntentData = "content://mms-sms/conversations/" + smsConversation.ThreadId;

                smsConversations.add(smsConversation);
                cursor.moveToNext();
            }
        } catch (final Exception ex) {
            // After a failure the SMS observer is unregistered, so later SMS changes no longer
            // reload the list until Load runs again.
            Log.d("GDE", "-- Error SMS " + ex.getMessage());
            if (mSMSObserver != null) {
                GDE.getActiveInstance().getContentResolver().unregisterContentObserver(mSMSObserver);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return smsConversations;
    }

    /**
     * Same shape as LoadSMSConversations, but it reads the call log with the same cutoff and no
     * contact lookup, because the call log carries its own name column.
     */
    public ArrayList<Conversation> LoadPhoneConversations() {
        final String SORT_ORDER = "date DESC";
        Cursor cursor = null;

        final ArrayList<Conversation> phoneConversations = new ArrayList<Conversation>();

        cursor = GDE.getActiveInstance().getContentResolver().query(
                        Uri.parse(CallLog.Calls.CONTENT_URI.toString()),
                        new String[]{"_id", "type", "date", "number", "name", "duration"},
                        "date >=" + mMinTimeStamp,
                        null,
                        SORT_ORDER
                );

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast() && cursor.getCount() != 0) {
                final Conversation phoneConversation = new Conversation();
                phoneConversation.Type = Conversation.PHONE_CONVERSATION;
                phoneConversation.Id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                try {
                    // The cached name may be null, or its lookup may throw; either way Address
                    // stays null and the number is used instead.
                    phoneConversation.Address = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                } catch (Exception ex) {
                }

                if (phoneConversation.Address == null) {
                    phoneConversation.Address = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                }

                // Status keeps the raw call type, which getView maps to missed, incoming or blank.
                phoneConversation.Status = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                phoneConversation.Duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                phoneConversation.Time = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                phoneConversation.IntentData = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, phoneConversation.Id).toString();

                if (phoneConversation.Status != CallLog.Calls.OUTGOING_TYPE) // Don't add outgoing
                {
                    phoneConversations.add(phoneConversation);
                }
                cursor.moveToNext();
            }
        } catch (final Exception ex) {
            Log.d("GDE", "-- Error PHONE " + ex.getMessage());
            // As with SMS, a failure stops call log changes from reloading the list.
            if (mPhoneObserver != null) {
                GDE.getActiveInstance().getContentResolver().unregisterContentObserver(mPhoneObserver);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return phoneConversations;
    }

    /**
     * Drawables come first so that Load applies the themed list selector and the icons exist
     * before any row is drawn.
     */
    @Override
    public void onCreate() {
        //Loading system drawables
        onLoadDrawables();

        Load();
    }

    /**
     * Unregistering both observers stops provider changes from calling LoadConversations. An
     * exception at any step skips the remaining steps and is only logged.
     */
    @Override
    public void onDestroy() {

        try {
            StopConversationLoader();

            mConversations.clear();
            mAdapter = null;
            ListViewConversation.setAdapter(null);

            if (mPhoneObserver != null) {
                GDE.getActiveInstance().getContentResolver().unregisterContentObserver(mPhoneObserver);
            }
            if (mSMSObserver != null) {
                GDE.getActiveInstance().getContentResolver().unregisterContentObserver(mSMSObserver);
            }

            mContentResolver = null;
            mPhoneObserver = null;
            mSMSObserver = null;
        } catch (Exception ex) {
            Log.d("GDE", "-- Error recycling conversation widget " + ex.getMessage());
        }
    }

    /**
     * Background and icons fall back to bundled resources when the theme returns null; the
     * selector states have no fallback.
     */
    @Override
    public void onLoadDrawables() {


        mBackgroundDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetConversations.DrawableNormal, true);
        if (mBackgroundDrawable == null) {
            mBackgroundDrawable = getResources().getDrawable(R.drawable.dialog);
        }
        setBackgroundDrawable(mBackgroundDrawable);

        // Icons
        mIconCallIncoming = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_ConversationCallIncoming.DrawableNormal, true);
        if (mIconCallIncoming == null) {
            mIconCallIncoming = getResources().getDrawable(R.drawable.conversation_call_incoming);
        }

        mIconCallMissed = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_ConversationCallMissed.DrawableNormal, true);
        if (mIconCallMissed == null) {
            mIconCallMissed = getResources().getDrawable(R.drawable.conversation_call_missed);
        }

        mIconSMSIncoming = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Icons.Icon_ConversationSMSIncoming.DrawableNormal, true);
        if (mIconSMSIncoming == null) {
            mIconSMSIncoming = getResources().getDrawable(R.drawable.conversation_chat);
        }


        // StateListDrawable uses the first state set that matches. Pressed is therefore checked
        // before focused, and the empty set is last and matches any state.
        mListSelector = new StateListDrawable();
        mListSelector.addState(new int[]{android.R.attr.state_pressed}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawablePressed, true));
        mListSelector.addState(new int[]{android.R.attr.state_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableFocused, true));
        mListSelector.addState(new int[]{android.R.attr.state_window_focused}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableFocused, true));
        mListSelector.addState(new int[]{}, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.ListItem.DrawableNormal, true));

        // On the call from onCreate the list has not been looked up yet; on a later theme reload
        // the new selector is applied directly.
        if (ListViewConversation != null) {
            ListViewConversation.setSelector(mListSelector);
        }


    }

    /**
     * Nothing stops here, so the observers and loaders keep working while paused.
     */
    @Override
    public void onPause() {

    }

    /**
     * run() long-clicks only if the view is still attached, has window focus, has the same window
     * attach count and has not long-pressed yet. A successful long click sets the flag that
     * onInterceptTouchEvent uses to consume the next event.
     */
    class CheckForLongPress implements Runnable {
        private int mOriginalWindowAttachCount;

        public void run() {
            if (getParent() != null && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount()
                    && !mHasPerformedLongPress) {

                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }

    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    ContentObserver mSMSObserver;
    ContentObserver mPhoneObserver;

    class ConversationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Every change, including a self change, reloads the whole list through LoadConversations.
     */
    class ConversationContentObserver extends ContentObserver {

        Context context;

        private Handler m_handle = null;

        public ConversationContentObserver(Handler handle, Context context) {
            super(handle);
            this.context = context;
            this.m_handle = handle;
        }

        @Override
        public void onChange(boolean bSelfChange) {
            super.onChange(bSelfChange);
            LoadConversations();
        }
    }
}
