package com.quavilix.amatilinea.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm object for a player found on the network, keyed by its service name, so a player found
 * again at a new address is updated rather than stored twice. ip is host:port.
 */
public class Device extends RealmObject
{
    @PrimaryKey
    private String name;
    private String ip;

    /**
     * Realm needs a public no-argument constructor.
     */
    public Device()
    {

    }

    public Device(String name, String ip)
    {
        this.name = name;
        this.ip = ip;
    }

    //Get

    public String getName()
    {
        return name;
    }

    public String getIp()
    {
        return ip;
    }

    //Set

    public void setName(String name)
    {
        this.name = name;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }
}
