/*
 * Runs the splash screen: it slides the logo in, then either refreshes the stored user from the
 * web service or shows the login options. The sign-in, password and sign-up clicks go to the host
 * through SplashCallbacks. The Facebook button is handled here: it opens a Facebook session, the
 * Graph "me" request builds a User, and LoginTask sends that User to WSUsersAdapter.login.
 * LoginTask and UserTask both end in handleResponse, which either opens the next screen or shows
 * the login buttons again. Each lifecycle method forwards to UiLifecycleHelper so the Facebook
 * session follows the fragment.
 */
package com.albetra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.SignInButton;
import com.albetra.MainActivity;
import com.albetra.R;
import com.albetra.SplashActivity;
import com.albetra.UpdateCountryActivity;
import com.albetra.models.User;
import com.albetra.utils.Digest;
import com.albetra.utils.Log;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;

import java.util.Arrays;

public class SplashFragment extends BaseFragment {

    /**
     * Implemented by the host activity; each method is called from one of the three click handlers
     * set in onCreateView.
     */
    public interface SplashCallbacks {
        void onSignIn();

        void onLogIn();

        void onSignUp();
    }

    /**
     * Set only when the host is a SplashActivity and cleared in onDetach. The click handlers test
     * it for null, so clicks in any other host, or after detach, do nothing.
     */
    private SplashCallbacks splashCallbacks;
    private LinearLayout logoLayout;
    private View animView;
    private Button fbButton;
    private SignInButton gplusButton;
    private Button pwButton;
    private View signupLink;
    private String TAG = SplashFragment.class.getName();
    private UiLifecycleHelper uiHelper;
    /**
     * Set by the Facebook button and cleared by handleLogin. The Graph callback builds a User only
     * while it is true, so session changes not started by the button do not log in.
     */
    private boolean login;
    /**
     * Reset on each Facebook button press and set once the first Graph user has been handled. This
     * keeps repeated session callbacks in the same attempt from starting a second LoginTask.
     */
    private boolean gotUser;
    /**
     * Holds the latest status refresh, so onPause can cancel it and onResume can tell a cancelled
     * refresh from no refresh at all.
     */
    private UserTask userTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SplashActivity) {
            splashCallbacks = (SplashCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        splashCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        TextView text = (TextView) rootView.findViewById(R.id.name_part_1);
        text.setTypeface(typeFaceBold);
        text = (TextView) rootView.findViewById(R.id.name_part_2);
        text.setTypeface(typeFaceMedium);
        this.logoLayout = (LinearLayout) rootView.findViewById(R.id.layout_logo);
        this.animView = rootView.findViewById(R.id.layout_anim);
        this.fbButton = (Button) rootView.findViewById(R.id.btn_fb_login);
        this.gplusButton = (SignInButton) rootView.findViewById(R.id.btn_gplus_login);
        this.gplusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (splashCallbacks != null) {
                    splashCallbacks.onSignIn();
                }
            }
        });
        this.pwButton = (Button) rootView.findViewById(R.id.btn_pw_login);
        this.pwButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (splashCallbacks != null) {
                    splashCallbacks.onLogIn();
                }
            }
        });
        this.signupLink = rootView.findViewById(R.id.link_singup);
        this.signupLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (splashCallbacks != null) {
                    splashCallbacks.onSignUp();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each press resets both flags before a new Facebook attempt starts.
        this.fbButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login = true;
                gotUser = false;
                fbLogin();
            }
        });
        // The start is posted one second later, so it runs after the view has been laid out, when
        // startAnimation reads the height of logoLayout.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Nothing runs once the user has left the splash.
                if (getActivity() != null) {
                    startAnimation();
                }
            }
        }, 1000);
    }

    /**
     * Shared by the UiLifecycleHelper made in onCreate and by both opening paths in fbLogin, so
     * every session state change reaches onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void fbLogin() {
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed is opened for reading with public_profile
        // and email permissions; the email is read later from the Graph user. Otherwise
        // openActiveSession opens a new active session with the login UI allowed.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(
                            Arrays.asList("public_profile", "email"))
                    .setCallback(callback));
        } else {
            Session.openActiveSession(getActivity(), true, callback);
        }
    }

    /**
     * The task runs on the thread pool executor rather than the default serial one, so it does not
     * wait behind a UserTask. Clearing login stops later session callbacks from logging in again.
     */
    public void handleLogin(User user) {
        new LoginTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
        login = false;
    }

    /**
     * false means the server accepted the user: a non-empty country leads to MainActivity, a null
     * or empty one to UpdateCountryActivity, and the splash activity finishes so Back does not
     * return to it. true shows the four login controls again.
     */
    public void handleResponse(boolean showLogin) {
        if (!showLogin) {
            Intent intent;
            if (getUser().getCountry() != null && !getUser().getCountry().isEmpty()) {
                intent = new Intent(getActivity(), MainActivity.class);
            } else {
                intent = new Intent(getActivity(), UpdateCountryActivity.class);
            }
            startActivity(intent);
            getActivity().finish();
        } else {
            loginOptions(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the controls, so the layout does not shift
     * while they are hidden.
     */
    private void loginOptions(boolean show) {
        this.fbButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.gplusButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.pwButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.signupLink.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onCreate runs after onAttach.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // A refresh cancelled by onPause starts again.
        if (userTask != null && userTask.isCancelled()) {
            checkUserStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Cancelling here keeps the refreshed user from opening a new screen after the fragment
        // has paused; onResume starts the refresh again.
        if (userTask != null && !userTask.isCancelled()) {
            userTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void startAnimation() {
        // The logo slides up from one full height below its place: a 200 px tall logo starts at y
        // offset 200 and ends at 0, over 1800 ms after a 600 ms delay.
        Animation a = new TranslateAnimation(0, 0, this.logoLayout.getHeight(), 0);
        a.setDuration(1800);
        a.setStartOffset(600);
        a.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
                android.R.anim.decelerate_interpolator));
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The logo is made visible only when the slide begins, so it is not seen resting
                // in place during the start offset.
                logoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The status check waits for the logo to finish, so the loading bar or the login
                // buttons appear only after it.
                checkUserStatus();
            }
        });
        this.logoLayout.startAnimation(a);
    }

    /**
     * With a stored user, a UserTask refreshes it from the server; with none, the login options
     * are shown at once. onResume also calls this to restart a refresh that was cancelled.
     */
    private void checkUserStatus() {
        User user = getUser();
        if (user != null) {
            userTask = new UserTask();
            userTask.execute();
        } else {
            loginOptions(true);
        }
    }

    /**
     * Only an opened session triggers the Graph request. A state that is not opened but carries an
     * exception shows the login buttons again, and any other state is ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Request meRequest = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // A null Graph user brings back the login options. A non-null one logs
                            // in only for the first result of an attempt started by the button.
                            if (user != null) {
                                if (!gotUser) {
                                    if (login) {
                                        User appUser = new User();
                                        String email = (String) user
                                                .getProperty("email");
                                        // "F" marks a Facebook login; the Facebook id becomes the
                                        // login id.
                                        appUser.setLoginType("F");
                                        appUser.setLoginId(user.getId());
                                        appUser.setEmailId(email);
                                        appUser.setFirstName(user.getFirstName());
                                        appUser.setLastName(user.getLastName());
                                        handleLogin(appUser);
                                        // handleLogin has already cleared login, so from here both
                                        // guards block repeats.
                                        gotUser = true;
                                        Log.d(TAG, "FB Id: " + user.getId());
                                    }
                                }
                            } else {
                                Log.d(TAG, "Graph user is null");
                                handleResponse(true);
                            }
                        }
                    });
            meRequest.executeAsync();
        } else if (exception != null) {
            Log.i(TAG, "Logged out...");
            handleResponse(true);
        }
    }

    private void startLoadingAnimation() {
        View parentView = (View) this.animView.getParent();
        // The bar sweeps from just left of its parent to the parent's right edge: a 100 px bar in
        // a 400 px parent moves from x offset -100 to 400 every 3000 ms, and keeps restarting
        // until stopLoadingAnimation.
        Animation a = new TranslateAnimation(-this.animView.getWidth(), parentView.getWidth(), 0, 0);
        a.setDuration(3000);
        a.setStartOffset(300);
        a.setRepeatMode(Animation.RESTART);
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
                android.R.anim.decelerate_interpolator));
        this.animView.startAnimation(a);
        this.animView.setVisibility(View.VISIBLE);
    }

    private void stopLoadingAnimation() {
        // Both tasks call this only in onPostExecute, after their onPreExecute has started the
        // sweep.
        this.animView.getAnimation().cancel();
        this.animView.setVisibility(View.INVISIBLE);
    }

    private class LoginTask extends AsyncTask<User, Void, com.albetra.models.Response> {

        @Override
        protected void onPreExecute() {
            // Hides the login buttons while the request runs; on failure, handleResponse(true)
            // shows them again.
            loginOptions(false);
            startLoadingAnimation();
            super.onPreExecute();
        }

        @Override
        protected com.albetra.models.Response doInBackground(User... params) {
            // Runs on a worker thread and sends the Facebook-built User together with the key hash
            // from Digest.
            return WSUsersAdapter.login(getActivity().getApplicationContext(), params[0],
                    Digest.getKeyHash(getActivity()));
        }

        @Override
        protected void onPostExecute(com.albetra.models.Response result) {
            super.onPostExecute(result);
            // Once the fragment has detached, nothing is left to show the result on.
            if (getActivity() == null) {
                return;
            }
            stopLoadingAnimation();
            // On success the server's user replaces the stored one before handleResponse picks the
            // next screen by its country.
            if (result.getStatusCode() == WSResponse.OK) {
                setUser(result.getUser());
                handleResponse(false);
            } else {
                // A message id other than the default names a string resource, and it is shown
                // instead of the raw status message.
                if (result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
                    showToast(getString(result.getMessageId()));
                } else {
                    showToast(result.getStatusMessage());
                }
                handleResponse(true);
            }
        }

    }

    /**
     * Refreshes the stored user by its id. Unlike LoginTask, it is started with execute() and does
     * not hide the login buttons.
     */
    private class UserTask extends AsyncTask<Void, Void, com.albetra.models.Response> {

        @Override
        protected void onPreExecute() {
            startLoadingAnimation();
            super.onPreExecute();
        }

        @Override
        protected com.albetra.models.Response doInBackground(Void... params) {
            com.albetra.models.Response response = null;
            // Both the application context and the key hash need the attached activity.
            if (getActivity() != null) {
                User user = getUser();
                response = WSUsersAdapter.get(getActivity().getApplicationContext(), user.getId(),
                        Digest.getKeyHash(getActivity()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(com.albetra.models.Response result) {
            super.onPostExecute(result);
            // A cancelled task leaves the screen unchanged; onResume starts a new refresh, which
            // then takes its own success or failure path.
            if (!isCancelled()) {
                stopLoadingAnimation();
                if (result.getStatusCode() == WSResponse.OK) {
                    setUser(result.getUser());
                    handleResponse(false);
                } else {
                    if (result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
                        showToast(getString(result.getMessageId()));
                    } else {
                        showToast(result.getStatusMessage());
                    }
                    handleResponse(true);
                }
            }
        }
    }
}
