/*
 * Fragment whose four network callbacks from the base class have empty bodies, so request start,
 * success, failure and finish pass without any effect.
 */
package com.brivalio.brivalio2c.fragment;

import com.brivalio.brivalio2c.BaseFragment;

/**
 * 药店
 */
public class DrugstoreFragment2 extends BaseFragment
{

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
