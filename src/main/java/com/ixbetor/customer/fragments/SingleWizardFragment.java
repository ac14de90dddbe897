/*
 * Builds and inflates one page of a six-page request wizard. Two static factories pick a concrete
 * step subclass, one from a step constant and one from a zero-based page position, and store the
 * step and the shared data adapter on it. onCreateView inflates the layout for the stored step
 * into baseView; subclasses call it first and then fill that view. The three empty hooks let the
 * host notify each page of config, price or date changes, and subclasses override the ones they
 * need.
 */
package com.ixbetor.customer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetor.customer.AddRequestWizardActivity;
import com.ixbetor.customer.R;
import com.ixbetor.customer.adapters.AddRequestWizardDataAdapter;
import com.ixbetor.espardframework.helpers.DataManagement;

public class SingleWizardFragment extends Fragment
{
    /**
     * Set only by the two factories, so it stays null when the fragment is built any other way,
     * such as through the no-argument constructor.
     */
    private AddRequestWizardDataAdapter adapter;
    /**
     * Zero-based page index, set only by newInstance; newInstanceByStep leaves it at 0.
     */
    public int position;
    /**
     * One of the WIZARD_STEP_1 to WIZARD_STEP_6 constants; onCreateView uses it to choose the
     * layout.
     */
    private int step;
    /**
     * Root of the inflated layout, null until onCreateView runs; subclasses look up their child
     * views from it.
     */
    View baseView;

    /**
     * Each if tests step against one constant, so the last matching test decides the subclass;
     * position is not set on this path.
     */
    public static SingleWizardFragment newInstanceByStep(AddRequestWizardDataAdapter adapter , int step)
    {
        SingleWizardFragment fragment = null;
        if(step == AddRequestWizardDataAdapter.WIZARD_STEP_1)
            fragment = new Step1WizardFragment();
        if(step == AddRequestWizardDataAdapter.WIZARD_STEP_2)
            fragment = new Step2WizardFragment();
        if(step == AddRequestWizardDataAdapter.WIZARD_STEP_3)
            fragment = new Step3WizardFragment();
        if(step == AddRequestWizardDataAdapter.WIZARD_STEP_4)
            fragment = new Step4WizardFragment();
        if(step == AddRequestWizardDataAdapter.WIZARD_STEP_5)
            fragment = new Step5WizardFragment();
        if(step == AddRequestWizardDataAdapter.WIZARD_STEP_6)
            fragment = new Step6WizardFragment();

        // Storing the step lets the inherited onCreateView inflate the layout that matches the
        // chosen subclass.
        fragment.step = step;
        fragment.adapter = adapter;
        return fragment;
    }

    public static SingleWizardFragment newInstance(AddRequestWizardDataAdapter adapter , int position)
    {
        SingleWizardFragment fragment = null;
        if(position == 0)
            fragment = new Step1WizardFragment();
        else if(position == 1)
            fragment = new Step2WizardFragment();
        else if(position == 2)
            fragment = new Step3WizardFragment();
        else if(position == 3)
            fragment = new Step4WizardFragment();
        else if(position == 4)
            fragment = new Step5WizardFragment();
        else if(position == 5)
            fragment = new Step6WizardFragment();

        fragment.position = position;
        // The step is derived by offset: position 2 gives WIZARD_STEP_1 + 2, which selects the
        // step-3 layout in onCreateView only while the step constants are consecutive.
        fragment.step = AddRequestWizardDataAdapter.WIZARD_STEP_1 + position;
        fragment.adapter = adapter;
        return fragment;
    }

    /**
     * When the field is unset, this falls back to the adapter of the current context if that
     * context is an AddRequestWizardActivity. Otherwise it finishes the host activity and returns
     * the null field. The fallback is not cached, so every such call queries DataManagement again.
     */
    public AddRequestWizardDataAdapter getWizardDataAdapter()
    {
        if(adapter == null)
            if(DataManagement.getInstance().getCurrentContext() instanceof AddRequestWizardActivity)
                return ((AddRequestWizardActivity)DataManagement.getInstance().getCurrentContext()).getWizardDataAdapter();
            else
                getActivity().finish();
        return adapter;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // If step matches no case, baseView keeps its earlier value, which is null on the first
        // call.
        switch (step) {
        case AddRequestWizardDataAdapter.WIZARD_STEP_1 :
            baseView = inflater.inflate(R.layout.add_request_wizard_step_1, container, false);
            break;
        case AddRequestWizardDataAdapter.WIZARD_STEP_2 :
            baseView = inflater.inflate(R.layout.add_request_wizard_step_2, container, false);
            break;
        case AddRequestWizardDataAdapter.WIZARD_STEP_3 :
            baseView = inflater.inflate(R.layout.add_request_wizard_step_3, container, false);
            break;
        case AddRequestWizardDataAdapter.WIZARD_STEP_4 :
            baseView = inflater.inflate(R.layout.add_request_wizard_step_4, container, false);
            break;
        case AddRequestWizardDataAdapter.WIZARD_STEP_5 :
            baseView = inflater.inflate(R.layout.add_request_wizard_step_5, container, false);
            break;
        case AddRequestWizardDataAdapter.WIZARD_STEP_6 :
            baseView = inflater.inflate(R.layout.add_request_wizard_step_6, container, false);
            break;
        }

        return baseView;
    }

    /**
     * The default is a no-op; Step2 and Step3 override this and onPriceChanged.
     */
    public void onWizardConfigChanged()
    {
    }

    public void onPriceChanged()
    {
    }

    public void onSelectedDateChanged()
    {
    }
}
