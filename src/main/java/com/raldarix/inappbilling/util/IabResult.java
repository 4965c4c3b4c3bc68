package com.raldarix.inappbilling.util;

/** The outcome of a billing call: the store's response code (0 is OK) and a message. */
public class IabResult
{
    final int mResponse;
    final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess()
    {
        // Only 0 counts as success; HELPER_ERROR and every store error code are failures.
        return mResponse == 0;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return mMessage;
    }
}
