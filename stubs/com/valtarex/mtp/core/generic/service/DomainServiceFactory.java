package com.valtarex.mtp.core.generic.service;

/**
 * Stand-in for the platform's lookup of a domain's service by the domain's name.
 */
public interface DomainServiceFactory {

    DomainService get(String name);
}
