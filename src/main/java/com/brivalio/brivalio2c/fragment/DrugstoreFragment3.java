/*
 * Fragment that takes clicks and the four network callbacks of its base class, all with empty
 * bodies, so no click or request event has any effect here.
 */
package com.brivalio.brivalio2c.fragment;

import android.view.View;

import com.brivalio.brivalio2c.BaseFragment;

public class DrugstoreFragment3 extends BaseFragment implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {

    }


    @Override
    public void onSuccess(String url, String result)
    {

    }

    @Override
    public void onPreStart(String url)
    {

    }

    @Override
    public void onFinish(String url)
    {

    }

    @Override
    public void onFailure(String url, int errorNo, String strMsg)
    {

    }
}
