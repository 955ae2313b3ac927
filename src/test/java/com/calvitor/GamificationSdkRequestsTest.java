/*
 * Runs the gamification SDK's badge, level and smiles requests against the local backend and
 * checks that each callback receives its parsed model with the expected content. The second test
 * sends two smiles requests at once and checks that each reply reaches its own callback. Each test
 * first initialises RequestManager with a user id and session token. The requests are
 * asynchronous, so fetch and collect turn callback replies into list entries that
 * LocalBackend.waitFor polls for.
 */
package com.calvitor;

import com.zalmefen.uaeexchange.BackendTest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.calvitor.api.ApiManager;
import com.calvitor.api.GamificationApi;
import com.calvitor.callback.ApiCallback;
import com.calvitor.model.badge.GetBadgesResponse;
import com.calvitor.model.badge.LockedBadge;
import com.calvitor.model.level.GetLevelsResponse;
import com.calvitor.model.level.Level;
import com.calvitor.model.smile.GetSmilesResponse;
import com.calvitor.model.smile.Smile;
import com.zalmefen.uaeexchange.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class GamificationSdkRequestsTest extends BackendTest {

    @Test
    public void badgesLevelsAndSmilesComeBackAsTheirModels() {
        // as the app starts the SDK when a user signs in (AppClass has set its base URL)
        RequestManager.initialize(RuntimeEnvironment.getApplication(), "1001", "a-session-token");

        // If the request fails, fetch returns the error text instead of a model, and this cast
        // throws ClassCastException, which ends the test at this point.
        GetBadgesResponse badges = (GetBadgesResponse) fetch(c -> GamificationApi.getInstance().getBadges("en", c));
        List<String> locked = new ArrayList<>();
        for (LockedBadge badge : badges.getData().getLockedBadges()) {
            // Flattening each badge to "name +smiles: detail" lets one list comparison check
            // order, names, smile counts and lock texts together.
            locked.add(badge.getName() + " +" + badge.getSmiles() + ": " + badge.getLockDetail());
        }
        assertEquals(asList("Hello +5: Sign in to unlock.", "Explorer +10: Open three merchant pages to unlock.",
                "Saver +15: Redeem an offer to unlock."), locked);
        assertEquals(0, badges.getData().getUnlockedBadges().size());

        // Levels are requested through ApiManager, while badges and smiles go through
        // GamificationApi.
        GetLevelsResponse levels = (GetLevelsResponse) fetch(c -> ApiManager.getInstance().getLevels("en", c));
        List<String> names = new ArrayList<>();
        for (Level level : levels.getData().getLevels()) {
            // Each entry reads "name earned/total", for example "Saver 0/50".
            names.add(level.getLevelName() + " " + level.getLevelEarnedPoints() + "/" + level.getLevelTotalPoints());
        }
        assertEquals(asList("Newcomer 0/0", "Saver 0/50", "Champion 0/200"), names);

        GetSmilesResponse smiles = (GetSmilesResponse) fetch(c -> GamificationApi.getInstance().getSmiles("0", "en", "BURN", c));
        List<String> rewards = new ArrayList<>();
        for (Smile smile : smiles.getData().getSmiles()) {
            // Each entry joins the reward name, its smile points and the product code from the API
            // parameters, separated by spaces.
            rewards.add(smile.getRewardName() + " " + smile.getSmilePoints() + " " + smile.getApiParams().getProductCode());
        }
        assertEquals(asList("One extra offer 50 ", "Cinema ticket 150 CINEMA"), rewards);
    }

    @Test
    public void twoSmilesRequestsInFlightEachAnswerTheirOwnCaller() {
        RequestManager.initialize(RuntimeEnvironment.getApplication(), "1001", "a-session-token");

        // the rewards the smiles buy, and the user's own smiles (none yet), asked for at once
        List<Object> rewards = new ArrayList<>();
        List<Object> earned = new ArrayList<>();
        // Both requests are sent before any waiting, so both are in flight together.
        GamificationApi.getInstance().getSmiles("0", "en", "BURN", collect(rewards));
        GamificationApi.getInstance().getSmiles("0", "en", "EARN", collect(earned));
        // Waits for the sum of replies, so a reply delivered to the wrong list would still end the
        // wait and then fail the counts below.
        LocalBackend.waitFor(() -> rewards.size() + earned.size() == 2);

        // Exactly one reply per list, with two smiles for the BURN request and none for EARN,
        // shows that the replies were neither swapped nor duplicated.
        assertEquals(1, rewards.size());
        assertEquals(2, ((GetSmilesResponse) rewards.get(0)).getData().getSmiles().size());
        assertEquals(1, earned.size());
        assertEquals(0, ((GetSmilesResponse) earned.get(0)).getData().getSmiles().size());
    }

    /** The parsed model the request hands to its callback, or the error text. */
    private static Object fetch(java.util.function.Consumer<ApiCallback> request) {
        // The list collects the reply because a lambda cannot assign to a local variable; only the
        // first entry is returned.
        List<Object> answers = new ArrayList<>();
        request.accept(collect(answers));
        LocalBackend.waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** A callback that adds each reply to the list: the parsed model, or the error text. */
    private static ApiCallback collect(List<Object> replies) {
        // onStart and onJsonResponse do nothing, so the list holds only parsed models and error
        // texts.
        return new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onJsonResponse(JSONObject response) {
            }

            @Override
            public void onError(String errMsg) {
                replies.add(errMsg);
            }

            @Override
            public void onLevelsLoaded(GetLevelsResponse result) {
                replies.add(result);
            }

            @Override
            public void onBadgesLoaded(GetBadgesResponse result) {
                replies.add(result);
            }

            @Override
            public void onSmilesLoaded(GetSmilesResponse result) {
                replies.add(result);
            }
        };
    }
}
