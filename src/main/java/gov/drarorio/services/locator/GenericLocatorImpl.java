/*
 * Runs directory searches and reads through a DirectoryServiceTemplate over the given pool, and
 * turns each returned entry into an AttributesImpl keyed by attribute name. Both operations
 * collect entries in a callback, store the entry name under dn, copy text attributes as strings
 * and Base64-encode attributes whose names end in binary. search is proxySearch with no proxy
 * identity. The specialised locators extend this class and call search with their own fixed
 * parameters.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.DirectoryServiceTemplate;
import gov.drarorio.services.ldap.ResultCallbackHandler;
import gov.drarorio.services.ldap.SearchParameters;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.AttributesImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPv3;
import netscape.ldap.controls.LDAPProxiedAuthControl;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.pool.ObjectPool;

public class GenericLocatorImpl implements GenericLocator
{
	private DirectoryServiceTemplate template;

	
	public GenericLocatorImpl(final ObjectPool ldapConnPool)
	{
		template = new DirectoryServiceTemplate(ldapConnPool);
	}
	
	public Attributes[] search(final SearchParameters params) throws DirectoryServiceException
	{
		return proxySearch(params, null);
	}
	
	public Attributes[] proxySearch(final SearchParameters params, final String proxyDN) throws DirectoryServiceException
	{
		// Null parameters fail at once with the directory exception, before any search is issued.
		if (params == null)
			throw new DirectoryServiceException("Search parameters were null.");
		LDAPSearchConstraints cons = new LDAPSearchConstraints();
		// The limits in the parameter object become library search constraints: the result cap,
		// referral following and the server-side time limit.
		cons.setMaxResults(params.getMaxResults());
		cons.setReferrals(params.getFollowReferrals());
		cons.setServerTimeLimit(params.getTimeout());

		// the proxied-auth control makes the server evaluate the search with
		// the access rights of proxyDN. The second parameter on the constructor
		// marks the control as critical, so a server that does not support the
		// control rejects the search instead of ignoring it.
		if (proxyDN != null)
		{
			LDAPProxiedAuthControl authControl = new LDAPProxiedAuthControl(proxyDN, true);
			cons.setServerControls(authControl);
		}

		int searchScope = convertSearchScope(params.getSearchScope());
		// Filled by the callback; it is final so the anonymous handler can reach it.
		final List entities = new ArrayList();

		template.search(params.getSearchBase(), searchScope, params.getFilter(), params.getReturnAttributes(), false, cons,
				new ResultCallbackHandler()
				{
					public void processResult(LDAPEntry entry)
					{
						AttributesImpl entity = new AttributesImpl();
						// The entity is added with its dn before any attributes are copied, so an
						// entry with no attribute set still appears, holding only dn.
						entity.addAttribute("dn", entry.getDN());
						entities.add(entity);
						LDAPAttributeSet attrSet = entry.getAttributeSet();
						if (attrSet == null)
							return;
						Enumeration attrEnum = attrSet.getAttributes();
						while (attrEnum.hasMoreElements())
						{
							LDAPAttribute attr = (LDAPAttribute) attrEnum.nextElement();
							String attrName = attr.getName();
							// Example: usercertificate;binary ends in binary, so its raw byte
							// values are Base64-encoded into strings; cn is copied through its
							// string values.
							if (attrName.endsWith("binary"))
								entity.addAttribute(attrName, encode(attr.getByteValueArray()));
							else
								entity.addAttribute(attrName, attr.getStringValueArray());
						}
					}
				});

		// Returns null, not an empty array, when no entry matched; the subclasses test for null.
		if (entities.size() > 0)
			return (Attributes[]) entities.toArray(new Attributes[entities.size()]);
		else
			return null;
	}
	
	public Attributes read(final String entryDN) throws DirectoryServiceException
	{
		if (entryDN == null)
			throw new DirectoryServiceException("Distinguished name was null.");

		final AttributesImpl entity = new AttributesImpl();
		template.read(entryDN, new ResultCallbackHandler()
		{

			public void processResult(LDAPEntry entry)
			{
				entity.addAttribute("dn", entry.getDN());
				LDAPAttributeSet attrSet = entry.getAttributeSet();
				if (attrSet == null)
					return;

				Enumeration attrEnum = attrSet.getAttributes();

				while (attrEnum.hasMoreElements())
				{
					LDAPAttribute attr = (LDAPAttribute) attrEnum.nextElement();

					String attrName = attr.getName();
					if (attrName.endsWith("binary"))
						entity.addAttribute(attrName, encode(attr.getByteValueArray()));
					else
						entity.addAttribute(attrName, attr.getStringValueArray());
				}
			}
		});

		// The callback adds at least dn for any delivered entry, so an empty name set means
		// nothing was read, and null is returned.
		if (entity.getAttributeNames().size() > 0)
			return entity;
		else
			return null;
	}
	
	private int convertSearchScope(final SearchScope scope)
	{
		// Maps SUB, ONE and BASE to the library constants; any other scope value falls back to a
		// subtree search.
		int searchScope = LDAPv3.SCOPE_BASE;

		if (scope.equals(SearchScope.SUB))
			searchScope = LDAPv3.SCOPE_SUB;
		else if (scope.equals(SearchScope.ONE))
			searchScope = LDAPv3.SCOPE_ONE;
		else if (scope.equals(SearchScope.BASE))
			searchScope = LDAPv3.SCOPE_BASE;
		else
			searchScope = LDAPv3.SCOPE_SUB;

		return searchScope;
	}

	/**
	 * Base64-encodes each byte value separately, keeping their order and count; an empty input
	 * gives an empty array.
	 */
	private String[] encode(final byte[][] toEncode)
	{
		Base64 encoder = new Base64();
		String[] encodedValues = new String[toEncode.length];
		for (int i = 0; i < toEncode.length; i++)
		{
			encodedValues[i] = new String(encoder.encode(toEncode[i]));
		}

		return encodedValues;
	}
}
