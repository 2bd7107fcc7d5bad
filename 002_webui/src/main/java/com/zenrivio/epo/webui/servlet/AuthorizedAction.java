package com.zenrivio.epo.webui.servlet;

import com.zenrivio.epo.core.db.EpoUser;

/**
 * Interface for ActionBeans that are only available to authorized users.
 * AuthorizedAction enforces only action-based authorization, not object-based
 * authorization.
 */
public interface AuthorizedAction {

  /**
   * Returns <CODE>true</CODE> if user is authorized for the action.
   * 
   * @param user EpoUser that is requesting action
   * @throws Exception on errors
   * @return <CODE>true</CODE> if authorized
   */
  public boolean isAuthorized(EpoUser user) throws Exception;

}
