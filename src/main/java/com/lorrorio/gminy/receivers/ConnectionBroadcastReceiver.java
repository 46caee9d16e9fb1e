package com.lorrorio.gminy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Receiver odbierajacy dane z procesu komunikacji z systemem Gminy.
 * Dzieki niemu mozliwa jest obsluga powiadomien o zakonczeniu operacji (sukces/blad)
 * typu logowanie, rejestracja, wysylanie danych itd.
 */
public class ConnectionBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Subclasses override the protected on... callbacks. The defaults do nothing, so a reply
	 * without an override is dropped.
	 */
	private final static String TAG = "gminylogCBR";
	
	/**
	 * Each request action has a reply action formed with this suffix, for example
	 * "com.lorrorio.gminy.sign_in_result". Only these suffixed names go into the filters below,
	 * so both success and failure replies must carry them to reach this receiver.
	 */
	private final static String RESULT = "_result";
	
	private final static String ACTION_SIGN_IN = "com.lorrorio.gminy.sign_in";
	
	private final static String ACTION_GET_MODULES = "com.lorrorio.gminy.get_modules";
	
	private final static String ACTION_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents";
	
	private final static String ACTION_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info";
	
	private final static String ACTION_GET_COMMENTS = "com.lorrorio.gminy.get_comments";
	
	private final static String ACTION_NEW_COMMENT = "com.lorrorio.gminy.create_comment";
	
	private final static String ACTION_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment";
	
	private final static String ACTION_REPORT_COMMENT = "com.lorrorio.gminy.report_comment";
	
	private final static String ACTION_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment";
	
	private final static String ACTION_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content";
	
	private final static String ACTION_DOWNLOAD_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results";
	
	private final static String ACTION_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers";
	
	private final static String ACTION_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer";
	
	private final static String ACTION_SEND_COUPON = "com.lorrorio.gminy.send_coupon";
	
	private final static String ACTION_SEND_LEAD = "com.lorrorio.gminy.send_lead";
	
	private final static String ACTION_REGISTER_USER = "com.lorrorio.gminy.register";

	private final static String ACTION_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile";
	
	private final static String ACTION_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile";
	
	private final static String ACTION_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote";
	
	private final static String ACTION_CREATE_REPORT = "com.lorrorio.gminy.create_report";
	
	private final static String ACTION_DOWNLOAD_NEWSROOM = "com.lorrorio.gminy.get_rss";
	
	/**
	 * Replies to this action are dispatched to onProfileDownload.
	 */
	private static final String ACTION_GET_PROFILE = "com.lorrorio.gminy.get_profile";
	
	private final static String ACTION_RESET_PASSWORD = "com.lorrorio.gminy.reset_password";
	
	private final static String ACTION_SEND_CARD = "com.lorrorio.gminy.send_card_form";
	
	private final static String ACTION_SEND_RENEW_CARD = "com.lorrorio.gminy.send_renew_card_form";
	
	// dla module Views... :/
	private final static String ACTION_VIEW_MODULE = "com.lorrorio.gminy.view_module";
	
	
	//j/w -> RESULTS
	private final static String ACTION_SIGN_IN_RESULT = ACTION_SIGN_IN + RESULT;
	
	private final static String ACTION_GET_MODULES_RESULT = ACTION_GET_MODULES + RESULT;
	
	private final static String ACTION_GET_MODULE_OR_CATEGORY_CONTENTS_RESULT = ACTION_GET_MODULE_OR_CATEGORY_CONTENTS + RESULT;
	
	private final static String ACTION_GET_SONG_INFO_RESULT = ACTION_GET_SONG_INFO + RESULT;
	
	private final static String ACTION_NEW_COMMENT_RESULT = ACTION_NEW_COMMENT + RESULT;
	
	private final static String ACTION_REMOVE_COMMENT_RESULT = ACTION_REMOVE_COMMENT + RESULT;
	
	private final static String ACTION_GET_COMMENTS_RESULT = ACTION_GET_COMMENTS + RESULT;
	
	private final static String ACTION_REPORT_COMMENT_RESULT = ACTION_REPORT_COMMENT + RESULT;
	
	private final static String ACTION_LIKE_DISLIKE_COMMENT_RESULT = ACTION_LIKE_DISLIKE_COMMENT + RESULT;
	
	private final static String ACTION_LIKE_DISLIKE_CONTENT_RESULT = ACTION_LIKE_DISLIKE_CONTENT + RESULT;
	
	private final static String ACTION_DOWNLOAD_POLL_RESULTS_RESULT = ACTION_DOWNLOAD_POLL_RESULTS + RESULT;
	
	private final static String ACTION_SEND_POLL_ANSWERS_RESULT = ACTION_SEND_POLL_ANSWERS + RESULT;
	
	private final static String ACTION_SEND_VIEW_OFFER_RESULT = ACTION_SEND_VIEW_OFFER + RESULT;
	
	private final static String ACTION_SEND_COUPON_RESULT = ACTION_SEND_COUPON + RESULT;
	
	private final static String ACTION_SEND_LEAD_RESULT = ACTION_SEND_LEAD + RESULT;
	
	private final static String ACTION_REGISTER_USER_RESULT = ACTION_REGISTER_USER + RESULT;
	
	private final static String ACTION_UPDATE_PROFILE_RESULT = ACTION_UPDATE_PROFILE + RESULT;
	
	private final static String ACTION_DELETE_PROFILE_RESULT = ACTION_DELETE_PROFILE + RESULT;
	
	private static final String ACTION_GET_PROFILE_RESULT = ACTION_GET_PROFILE + RESULT;
	
	private final static String ACTION_RESET_PASSWORD_RESULT = ACTION_RESET_PASSWORD + RESULT;
	
	private final static String ACTION_SEND_BUDGET_VOTE_RESULT = ACTION_SEND_BUDGET_VOTE + RESULT;
	
	private final static String ACTION_CREATE_REPORT_RESULT = ACTION_CREATE_REPORT + RESULT;
	
	private final static String ACTION_DOWNLOAD_NEWSROOM_RESULT = ACTION_DOWNLOAD_NEWSROOM + RESULT;
	
	private final static String ACTION_SEND_CARD_RESULT = ACTION_SEND_CARD + RESULT;
	
	private final static String ACTION_SEND_RENEW_CARD_RESULT = ACTION_SEND_RENEW_CARD + RESULT;
	
	
	/**
	 * Metoda zwracajaca filtr dla logowania
	 * @return IntentFilter
	 */
	public IntentFilter getSignInIntentFilter(){
		// Every getter builds a new filter on each call. A receiver registered with several of
		// them gets all their actions, each still dispatched by onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SIGN_IN_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla rejestracji
	 * @return IntentFilter
	 */
	public IntentFilter getRegisterIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REGISTER_USER_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla pobierania/aktualizacji/usuwania profilu uzytkownika
	 * @return IntentFilter
	 */
	public IntentFilter getGetUpdateDeleteProfileIntentFilter(){
		// Three reply actions share this filter, but onReceive sends each one to its own callback.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_PROFILE_RESULT);
		intentFilter.addAction(ACTION_UPDATE_PROFILE_RESULT);
		intentFilter.addAction(ACTION_DELETE_PROFILE_RESULT);
		return intentFilter;
	}
		
	/**
	 * Metoda zwracajaca filtr dla resetowania hasla
	 * @return IntentFilter
	 */
	public IntentFilter getResetPasswordIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RESET_PASSWORD_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla pobierania listy modulow (glownych stron).
	 * @return IntentFilter
	 */
	public IntentFilter getDownloadModulesIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_MODULES_RESULT);
		return intentFilter;
	}
		
	/**
	 * Metoda zwracajaca filtr dla pobierania podstron modulu.
	 * @return
	 */
	public IntentFilter getDownloadModuleOrCategoryContentIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_MODULE_OR_CATEGORY_CONTENTS_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla pobrania listy komentarzy, wystawiania komenetarzy i komentarzy.
	 * @return
	 */
	public IntentFilter getCommentsChangedIntentFilter(){
		// All five comment replies reach the single onCommentsChanged, which receives the action
		// so it can tell them apart.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_COMMENTS_RESULT);
		intentFilter.addAction(ACTION_NEW_COMMENT_RESULT);
		intentFilter.addAction(ACTION_REMOVE_COMMENT_RESULT);
		intentFilter.addAction(ACTION_LIKE_DISLIKE_COMMENT_RESULT);
		intentFilter.addAction(ACTION_REPORT_COMMENT_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla polubienia elementu serwisu.
	 * @return
	 */
	public IntentFilter getLikesChangedIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_LIKE_DISLIKE_CONTENT_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla pobierania wynikow ankiety.
	 * @return
	 */
	public IntentFilter getDownloadPollResultsIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DOWNLOAD_POLL_RESULTS_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla wysłania wypełnionej ankiety.
	 * @return IntentFilter
	 */
	public IntentFilter getSendPollAnswersIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_POLL_ANSWERS_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla wysylanie ogladniecia oferty.
	 * @return
	 */
	public IntentFilter getSendViewOfferIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_VIEW_OFFER_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla wysylania kuponu.
	 * @return IntentFilter
	 */
	public IntentFilter getSendCouponIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_COUPON_RESULT);
		return intentFilter;
	}
		
	/**
	 * Metoda zwracajaca filtr dla wysylania leadu
	 * @return IntentFilter
	 */
	public IntentFilter getSendLeadIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_LEAD_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr dla wysylania glosu
	 * @return IntentFilter
	 */
	public IntentFilter getSendBudgetVoteIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_BUDGET_VOTE_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr do tworzenia nowego zgloszenia.
	 * @return IntentFilter
	 */
	public IntentFilter getReportCreateIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CREATE_REPORT_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda zwracajaca filtr do pobierania stron RSS.
	 * @return IntentFilter
	 */
	public IntentFilter getNewsroomDownloadIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DOWNLOAD_NEWSROOM_RESULT);
		return intentFilter;
	}
	
	/**
	 * Intent filter for preparing artist info.
	 */
	public IntentFilter getSongInfoFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_SONG_INFO_RESULT);
		return intentFilter;
	}
		
	/**
	 * Metoda zwracajaca filtr do wysylania formularza karty.
	 * @return IntentFilter
	 */
	public IntentFilter getSendCardIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_CARD_RESULT);
		return intentFilter;
	}
		
	/**
	 * Metoda zwracajaca filtr do wysylania formularza odnowienia karty.
	 * @return IntentFilter
	 */
	public IntentFilter getSendRenewCardIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_RENEW_CARD_RESULT);
		return intentFilter;
	}
	
	/**
	 * Metoda pobierajaca informacje o kodzie rezultatow ze strony Intentu i wywolujaca 
	 * odpowiednia metode w zaleznosci od akcji i statusu.
	 */
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
    	
    	// The success branches call equals on the action, so the intent must carry one.
    	String intentAction = pIntent.getAction();
    	// A missing result_code counts as success. Any value other than result_ok goes to
    	// onOperationFailed, whatever the action.
    	String resultCode=pIntent.getStringExtra("result_code");
    	// -1 when the sender put no action id in the intent.
    	long actionId = pIntent.getLongExtra("com.lorrorio.gminy.action_id", -1);
    	
    	String ret_artist; 
    	String ret_song_title; 
    	String ret_cover_image;
    	String ret_end_at;
    	
    	// Failed
    	if(resultCode != null && !resultCode.equals("result_ok")){
    		
    		// May be null when the extra is absent; it is passed on unchanged together with the
    		// raw action.
    		String errorType = pIntent.getStringExtra("ret_error_msg");
    		
    		onOperationFailed(intentAction,actionId,resultCode,errorType);
    	
    	// Successful
    	} else if(intentAction.equals(ACTION_GET_MODULES_RESULT)){
			onModulesDownloaded(actionId);
			
		} else if(intentAction.equals(ACTION_GET_MODULE_OR_CATEGORY_CONTENTS_RESULT)){
			onModuleOrCategoryContentsDownloaded(actionId);
			
		} else if(intentAction.equals(ACTION_GET_SONG_INFO_RESULT)){
			// Each of these four extras is null when absent and is passed on as is.
			ret_artist = pIntent.getStringExtra("radio_artist");
			ret_song_title = pIntent.getStringExtra("radio_song_title");
			ret_cover_image = pIntent.getStringExtra("radio_cover_image");
			ret_end_at = pIntent.getStringExtra("radio_end_at");
			
			onSongInfoDownloaded(actionId,ret_artist,ret_song_title,ret_cover_image,ret_end_at);
		} else if(intentAction.equals(ACTION_SIGN_IN_RESULT)){
			onSignedIn(actionId);
			
		} else if(intentAction.equals(ACTION_GET_COMMENTS_RESULT)
				|| intentAction.equals(ACTION_NEW_COMMENT_RESULT)
				|| intentAction.equals(ACTION_REMOVE_COMMENT_RESULT)
				|| intentAction.equals(ACTION_LIKE_DISLIKE_COMMENT_RESULT)
				|| intentAction.equals(ACTION_REPORT_COMMENT_RESULT)){
			// The action is passed on, so the handler can distinguish get, new, remove,
			// like/dislike and report replies.
			onCommentsChanged(intentAction,actionId);

		} else if(intentAction.equals(ACTION_LIKE_DISLIKE_CONTENT_RESULT)){
			onLikesChanged(actionId);
			
		} else if(intentAction.equals(ACTION_DOWNLOAD_POLL_RESULTS_RESULT)){
			onPollResultsDownloaded(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_POLL_ANSWERS_RESULT)){
			onPollAnswersSend(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_VIEW_OFFER_RESULT)){
			onViewOfferSent(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_COUPON_RESULT)){
			onCouponSent(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_LEAD_RESULT)){
			onLeadSent(actionId);
			
		} else if(intentAction.equals(ACTION_REGISTER_USER_RESULT)){
			onRegistered(actionId);
			
		} else if(intentAction.equals(ACTION_UPDATE_PROFILE_RESULT)){
			onProfileUpdated(actionId);
			
		} else if(intentAction.equals(ACTION_DELETE_PROFILE_RESULT)){
			onProfileDeleted(actionId);
			
		} else if(intentAction.equals(ACTION_GET_PROFILE_RESULT)){
			onProfileDownload(actionId);

		} else if(intentAction.equals(ACTION_RESET_PASSWORD_RESULT)){
			onPasswordReset(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_BUDGET_VOTE_RESULT)){
			onBudgetProjectVoteSend(actionId);
			
		} else if(intentAction.equals(ACTION_CREATE_REPORT_RESULT)){
			onReportCreated(actionId);
			
		} else if(intentAction.equals(ACTION_DOWNLOAD_NEWSROOM_RESULT)){
			onNewsroomDownloaded(actionId);
			
		} else if(intentAction.equals(ACTION_VIEW_MODULE)){
			// Matched without the _result suffix, and no getter in this class adds it to a filter.
			// It arrives only if the receiver is registered for it by other means.
			onModuleView(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_CARD_RESULT)){
			onCardSend(actionId);
			
		} else if(intentAction.equals(ACTION_SEND_RENEW_CARD_RESULT)){
			onRenewCardSend(actionId);
		} 
    }

    /**
     * Metoda wywolywana gdy udalo sie pobrac informacje o utworze (radio_artist, radio_song_title, radio_cover_image, radio_end_at).
     */
	protected void onSongInfoDownloaded(long pActionId, String ret_artist,
			String ret_song_title, String ret_cover_image, String ret_end_at) {
	}

    /**
     * Metoda wywolywana gdy wystapi blad podczas operacji.
     * @param pActionId id akcji
     * @param pResultCode kod bledu
     * @return true
     */
	protected boolean onOperationFailed(String pIntentAction, long pActionId, String pResultCode, String pErrorStr) {
		// onReceive ignores the returned value, so returning false changes nothing there.
		return true;
	}
    
	protected boolean onAlertReceived(String pIntentAction, long pActionId, String message){
		return true;
	}
    /**
     * Metoda wywolywana gdy udalo sie pobrac zawartosc strony modulu modulu.
     * @param pActionId - id akcji
     */
	protected void onModuleOrCategoryContentsDownloaded(long pActionId) {
		
	}

	/**
     * Metoda wywolywana gdy udalo sie pobrac liste modulow (glownych stron).
     * @param pActionId id akcji.
     */
	protected void onModulesDownloaded(long pActionId) {
		
	}

	/**
	 * Metoda wywolywana gdy udalo sie zmienic status komentarzy.
	 * @param pActionId id akcji.
	 */
	protected void onCommentsChanged(String pIntentAction, long pActionId) {
		//nothing to do here
	}
	
	/**
	 * Metoda wywolywana gdy udalo sie zmienic status likes.
	 * @param pActionId id akcji.
	 */
	protected void onLikesChanged(long pActionId) {
		//nothing to do here
	}

	/**
	 * Metoda wywolywana gdy udalo zalogowac sie.
	 * @param pActionId id akcji.
	 */
	protected void onSignedIn(long pActionId) {
		// nothing to do here
	}

	/**
	 * Metoda wywolywana gdy udalo sie pobrac wyniki ankiety.
	 * @param pActionId id akcji.
	 */
	protected void onPollResultsDownloaded(long pActionId) {
		// nothing to do here		
	}
	
	/**
	 * Metoda wywolywana gdy udalo sie wyslac odpowiedzi do ankiety.
	 * @param pActionId id akcji.
	 */
	protected void onPollAnswersSend(long pActionId) {
		//nothing to do here				
	}

	/**
	 * Metoda wywolywana gdy udalo sie wyslac info o ogladnieciu oferty.
	 * @param pActionId id akcji.
	 */
	protected void onViewOfferSent(long pActionId) {
		// nothing to do here
	}

	/**
	 * Metoda wywolywana gdy udalo sie wyslac formularz kuponu.
	 * @param pActionId id akcji.
	 */
	protected void onCouponSent(long pActionId) {
		// nothing to do here				
	}
	
	/**
	 * Metoda wywolywana gdy udalo sie wyslac formularz leadu.
	 * @param pActionId id akcji.
	 */
	protected void onLeadSent(long pActionId) {
		// nothing to do here				
	}

	/**
	 * Metoda wywolywana gdy udalo sie zarejstrowac uzytkownika.
	 * @param pActionId id akcji.
	 */
	protected void onRegistered(long pActionId) {
		// nothing to do here			
	}

	/**
	 * Metoda wywolywana gdy udalo sie zaktualizowac profil uzytkownika.
	 * @param pActionId id akcji.
	 */
	protected void onProfileUpdated(long pActionId) {
		// nothing to do here		
	}

	/**
	 * Metoda wywolywana gdy udalo sie skasowac profil uzytkownika.
	 * @param pActionId id akcji.
	 */
	protected void onProfileDeleted(long pActionId) {
		// nothing to do here		
	}

	/**
	 * Metoda wywolywana gdy udalo sie pobrac profil uzytkownika.
	 * @param pActionId id akcji.
	 */
	protected void onProfileDownload(long pActionId) {
		// nothing to do here				
	}

	/**
	 * Metoda wywolywana gdy udalo sie zresetowac haslo.
	 * @param pActionId id akcji.
	 */
	protected void onPasswordReset(long pActionId) {
		// nothing to do here				
	}

	/**
	 * Metoda wywolywana gdy udalo sie wyslac glos na projekt.
	 * @param pActionId id akcji.
	 */
	protected void onBudgetProjectVoteSend(long pActionId) {
		// nothing to do here						
	}

	/**
	 * Metoda wywolywana gdy udalo sie utworzyc nowy raport.
	 * @param pActionId id akcji.
	 */
	protected void onReportCreated(long pActionId) {
		// nothing to do here		
	}
	
	/**
	 * Metoda wywolywana gdy udalo sie pobrac strony RSS.
	 * @param pActionId id akcji.
	 */
	protected void onNewsroomDownloaded(long pActionId) {
		// nothing to do here						
	}

	/**
	 * Metoda wywolywana gdy udalo sie wyslac formularz karty.
	 * @param pActionId id akcji.
	 */
	protected void onCardSend(long pActionId) {
		// nothing to do here							
	}

	/**
	 * Metoda wywolywana gdy udalo sie wyslac formularz odnowienia karty.
	 * @param pActionId id akcji.
	 */
	protected void onRenewCardSend(long pActionId) {
		// nothing to do here							
	}

	/**
	 * Called for the raw view_module action, not a _result reply. The default only logs the id
	 * under its own tag.
	 */
	protected void onModuleView(long pActionId) {
		Log.i("onModuleView", ""+pActionId);
	}
}
