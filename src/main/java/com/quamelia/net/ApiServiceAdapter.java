package com.quamelia.net;

import com.quamelia.BasicActivity;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    /** The portal's API with Retrofit's own HTTP client. */
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder().setEndpoint(BasicActivity.getPortalUrl()).build().create(ApiService.class);
    }
}
