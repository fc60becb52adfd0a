/*
 * Lets a subclass travel through a Parcel by writing the whole object as one JSON string and
 * reading it back into the same class with a Jackson ObjectMapper. Each subclass pairs
 * writeToParcel with a Creator built by createCreator for its own class, so both sides use the
 * same single string.
 */
package com.welviro.sdk.util;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Lint is silenced because this base class has no CREATOR of its own; each subclass is expected to
 * supply one from createCreator.
 */
@SuppressLint("ParcelCreator")
public class JsonParcelable implements Parcelable
{
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        final ObjectMapper mapper = NovoSdk.getObjectMapper();
        final String json;
        try
        {
            // Serializes the runtime object, so subclass fields are included; a mapper failure
            // becomes an unchecked exception because writeToParcel cannot throw checked ones.
            json = mapper.writeValueAsString(this);
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("Object is not JSON serializable", e);
        }

        dest.writeString(json);
    }

    protected static <T> Parcelable.Creator<T> createCreator(final Class<T> cls)
    {
        return (new Creator<T>()
        {
            @SuppressWarnings("TypeParameterHidesVisibleType")
            @Override
            public T createFromParcel(Parcel source)
            {
                final ObjectMapper mapper = NovoSdk.getObjectMapper();
                final String json = source.readString();
                try
                {
                    // Reads back the single string written by writeToParcel, so the parcel must be
                    // positioned at it.
                    return mapper.readValue(json, cls);
                }
                catch(Exception e)
                {
                    throw new IllegalArgumentException("Object is not JSON serializable", e);
                }
            }

            @SuppressWarnings("TypeParameterHidesVisibleType")
            @Override
            public T[] newArray(int size)
            {
                //noinspection unchecked
                return (T[])Array.newInstance(cls, size);
            }
        });
    }
}
