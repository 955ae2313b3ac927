/*
 * Fetches the cheers configuration and the home screen data through ApiRequests and acts on the
 * asynchronous results. Cheers and delivery rules replace what the local database holds, while
 * home data goes to the Listener and into user and config preferences. setListener must be called
 * before a load for the home result to be handled. A true kaligoPending, set through
 * setKaligoPending, makes the next successful home load show the Kaligo dialog once. Home load
 * failures and unexpected responses reach the listener as null.
 */
package com.zalmefen.connect.homecontrolers;

import android.app.Activity;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.dialogs.KaligoAdvertDialog;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelCheersConfigApiResponce;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelDeliveryRule;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.ConfigPreferences;
import com.zalmefen.uaeexchange.AppClass;

import java.util.List;

/**
 * Download the required data for home screen
 */

public class HomeController {

    /**
     * Callbacks to the screen: home data, or null on failure, and a notice after new cheers rules
     * are stored.
     */
    interface Listener {

        void onHomeDataLoaded(ModelHomeScreenInfo.ModelHomeInfoData data);
        void onCheersUpdated();
    }

    private Activity activity;
    private Listener listener;
    private boolean kaligoPending = false;

    public HomeController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each rule list is handled on its own: a non-empty list replaces all stored rows of its type
     * by a delete followed by a batch insert, while a null or empty list keeps what is stored.
     * Only the cheers branch notifies the listener.
     */
    private void saveRules(ModelCheersConfigApiResponce response) {
        if (response != null
                && response.getData() != null
                && response.getData().getCheers_rules() != null) {

            List<ModelCheersRule> theRules = response.getData().getCheers_rules();
            if (theRules.size() > 0) {
                // The handler is initialised with the activity before each use of the database.
                EntertainerDatabaseHandler.init(activity);
                EntertainerDatabaseHandler.deleteAll(ModelCheersRule.class);
                EntertainerDatabaseHandler.batchCreate(theRules, ModelCheersRule.class);
                if (listener != null) {
                    listener.onCheersUpdated();
                }
            }
        }

        if (response != null
                && response.getData() != null
                && response.getData().getDelivery_rules() != null) {

            List<ModelDeliveryRule> theRules = response.getData().getDelivery_rules();
            if (theRules.size() > 0) {
                EntertainerDatabaseHandler.init(activity);
                EntertainerDatabaseHandler.deleteAll(ModelDeliveryRule.class);
                EntertainerDatabaseHandler.batchCreate(theRules, ModelDeliveryRule.class);
            }
        }
    }

    public void loadCheersConfig() {

        ApiRequests.fetchCheersConfig(new RequestCallback() {
            @Override
            public void requestCompleted(Object result) {

                // A result of another type fails the cast and is only printed; nothing is saved
                // and the listener is not told.
                try {
                    ModelCheersConfigApiResponce theResponse = (ModelCheersConfigApiResponce) result;
                    saveRules(theResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void showKaligoDialog(ModelHomeScreenInfo.ModelHomeInfoData theResult) {

        if (theResult != null
                && activity != null
                && !activity.isFinishing()) {

            String kaligoSignInURL = theResult.getKaligoSignInApiEndpoint();
            String isKaligoEnabled = theResult.getIsKaligoTravelEnable();

            // Both values must be present, and the flag enables the dialog when it is "1" or
            // "true" in any case, so "TRUE" shows it and "yes" does not. A finishing activity gets
            // no dialog.
            if (kaligoSignInURL != null && isKaligoEnabled != null) {

                if (isKaligoEnabled.equalsIgnoreCase("1")
                        || isKaligoEnabled.equalsIgnoreCase("true")) {
                    KaligoAdvertDialog dialog = new KaligoAdvertDialog(activity, kaligoSignInURL);
                    dialog.show();
                }
            }
        }
    }

    void setKaligoPending(boolean pending) {
        kaligoPending = pending;
    }

    public void loadHomeScreen() {

        ApiRequests.fetchHomeScreen(new RequestCallback() {
            // Passes the tiles of the first section whose identifier matches CATEGORIES, ignoring
            // case, to AnalyticsCategoryMapper and stops there.
            private void updateCategories(ModelHomeScreenInfo.ModelHomeInfoData theData) {
                if (theData != null) {
                    List<ModelHomeSectionItem> theSectionItems = theData.getHomeSections();
                    for (ModelHomeSectionItem theItem : theSectionItems) {
                        if (theItem.getIdentifier().equalsIgnoreCase(EnumHomeScreenConstants.CATEGORIES.toString())) {
                            AnalyticsCategoryMapper.setCategoryTiles(theItem.getTiles());
                            break;
                        }
                    }
                }
            }

            @Override
            public void requestCompleted(Object result) {

               try {
                   ModelHomeScreenInfo theResult = (ModelHomeScreenInfo) result;

                   // The whole success path needs a listener: without one nothing is passed on or
                   // stored, including the categories, the preferences and the Kaligo state.
                   if (listener != null
                           && theResult != null
                           && theResult.getData() != null) {

                       updateCategories(theResult.getData());
                       listener.onHomeDataLoaded(theResult.getData());
                       // Stores the language and the location version joined by an underscore, so
                       // language L and version 7 give "L_7".
                       ConfigPreferences.putConfigValue(AppClass.getAppContext(),"config_locations_v",
                               AppPreferences.getLanguage(AppClass.getAppContext())+"_"+theResult.getData().getLocationVersion());

                       if(theResult.getData()!=null) {
                           UserPrefs.setKaligoEncryptedString(theResult.getData().getKaligoEncryptedString());
                       }
                       if (theResult.getData() != null
                               && kaligoPending
                               && !activity.isFinishing()) {
                           // Cleared before showing, so a later load does not show the dialog
                           // again.
                           kaligoPending = false;
                           showKaligoDialog(theResult.getData());
                       }
                       if(theResult.getData()!=null){
                           UserPrefs.saveValidationParams( theResult.getData().getValidationParams()  );
                       }
                   } else if (listener != null) {
                       listener.onHomeDataLoaded(null);
                   }
               } catch (Exception e) {
                   // Any exception in the success path, such as a failed cast, is reported to the
                   // listener as null.
                   if (listener != null) {
                       listener.onHomeDataLoaded(null);
                   }
                   e.printStackTrace();
               }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {

                if (listener != null) {
                    listener.onHomeDataLoaded(null);
                }
                // A 403 in any of the three status fields logs the user out after the listener has
                // been told.
                if(error!=null && (error.getHttp_response()==403 || error.getStatus_code()==403 || error.getCode()==403)){
                    CommonUtils.logout(activity);
                }
            }
        });
    }
}
