/*
 * Builds the HTML step header for the rule-creation wizard: a single table row of five step cells
 * separated by "|" cells and closed by a filler cell. getHtml drives the row, getPageMarker
 * renders each step as the highlighted current step, a script link or plain text, and
 * getWizardStepText supplies each localized label. Everything is static and no state is kept
 * between calls.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.util.Resource;

/**
 * <code><pre>
 * CLASS:
 *  A pseudo bean that serves as a way for the create rule pages to have common HTML
 * 	for the wizard.
 *
 * NOTE:
 *  This class is not used by the framework.  It is simply inserted into the rules pages
 *  in order to provide a common header that indicates what page the user is on relative
 *  to other pages.
 *
 * </pre></code>
 */
public class RuleWizardBean
{
	/**
	 * Method to get the html for the wizard.
	 *
	 * @param linkable Flag that indicates if this page can actually become active, that is,
	 *             if it's the result of a previous page or if it's sitting out in the wizard
	 *             all by itself.
	 * @param pageNumber  The number of the page whose wizard HTML we are going to retrieve.
	 * @param lang  The language code used to pull the correct globalization resources.
	 * @return The wizard html, per the input parameters.
	 */
	public static final String getHtml( boolean linkable, int pageNumber, String lang ) {
		// The capacity of 1024 only presizes the buffer; longer output still grows it.
		StringBuffer html = new StringBuffer( 1024 );

    	html.append( "<table cellSpacing=0 cellPadding=0 border=0 class='StepsCreate' width='100%'>\n" );
		html.append( "<TR valign='top' align='center'>\n" );

		// The wizard always shows five steps, numbered 1 to 5.
		getPageMarker( linkable, 1, pageNumber, html, lang );
		// Steps 2 to 5 each get a separator cell before them. For pageNumber 3 the cells run 1, |,
		// 2, |, 3 (highlighted), |, 4, |, 5. A pageNumber outside 1 to 5 highlights no step.
		for( int i = 2; i < 6; i++ ) {
			html.append( "<td>" + "|" + "</td>" );
			getPageMarker( linkable, i, pageNumber, html, lang );
		}
		// The full-width empty cell takes up the remaining width so the step cells stay packed
		// together.
		html.append( "<td width='100%'></td>\n" );
		html.append( "</tr>\n</table>\n" );

		return html.toString();
	}

	/**
	 * Private helper method to append the HTML for a wizard page number, formatted
	 * to represent the page as active or inactive.
	 *
	 * @param linkable  Flag that indicates if inactive pages are rendered as links.
	 * @param curPage The current page number for which we are calulating HTML
	 * @param selectedPage  The page number that represents the page the user is on.
	 * @param sb  The StringBuffer to which we will append HTML.
	 * @param lang  The language code
	 */
	private static final void getPageMarker( boolean linkable, int curPage, int selectedPage,
											 StringBuffer sb, String lang )
	{
		// The current step is never a link; it gets the StepsCreateOn class and the indicator
		// image under its label.
		if( curPage == selectedPage ) {
	    	sb.append( "<td nowrap class='StepsCreateOn'>" )
	      		.append( getWizardStepText( curPage, lang ) )
	      		.append( "<br><img src='images/tri_yellow.gif' alt='Indicator' width='10' height='10' border='0' ></img></td>" );
		} else {
			// Each inactive step becomes a link calling the page's setPageNumber and doAction
			// script functions. For step 4 the href is javascript:setPageNumber(4);doAction(
			// "validaterule.do" ) and the anchor id is wizardPage4. All non-current cells share
			// the id wizard1.
			if( linkable ) {
				sb.append( "<td nowrap id='wizard1' style='StepsCreateOn'>" )
					.append( "<a href='javascript:setPageNumber(" )
					.append( curPage )
					.append( ");doAction( \"" + "validaterule.do" + "\" )' " )
					.append( "id='" ).append( "wizardPage" ).append( curPage ).append( "' >" )
					.append( getWizardStepText( curPage, lang ) )
					.append( "<br></a></td>" );
			} else {
		    	// Without linkable, inactive steps show only their label.
		    	sb.append( "<td nowrap id='wizard1' >" )
		      		.append( getWizardStepText( curPage, lang ) )
		      		.append( "<br></td>" );
			}
		}
	}

	/**
	 * Private helper method to get the text for the page, given a page and language code.
	 *
	 * @param curPage  The wizard page for which to retrieve the text.
	 * @param lang  The language code
	 * @return The globalization string as a result of the input.
	 */
	private static final String getWizardStepText( int curPage, String lang ) {
		// The key is the prefix plus the step number, so steps 1 to 5 need keys
		// createrule_wizard_step_1 to createrule_wizard_step_5.
		return Resource.getString( "createrule_wizard_step_" + curPage, lang );
	}
}
