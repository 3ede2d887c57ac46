// Stand-in for the support library's Fragment, built on android.app.Fragment: the framework
// callbacks are handed on to the short hooks of the shrunk library, which do nothing here.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        b();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        e(menuVisible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        g(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // onAttach
    public void a(Activity activity) {
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
    }

    // onDetach
    public void b() {
    }

    // onSaveInstanceState
    public void e(Bundle outState) {
    }

    // setMenuVisibility
    public void e(boolean menuVisible) {
    }

    // onActivityCreated
    public void g(Bundle savedInstanceState) {
    }

    // onResume
    public void s() {
    }

    public final p i() {
        return (p) getActivity();
    }

    public final Resources j() {
        return getResources();
    }

    public final String g() {
        return getTag();
    }

    public final Bundle h() {
        return getArguments();
    }
}
