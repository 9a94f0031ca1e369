/*
 * Root handler for the issue document. The issue element creates the IssuePresenter, and its
 * description and device size texts are stored as strings. Each item parsed by ItemParser is
 * appended to the issue's articles when it ends, and the metadata map is applied when metadata
 * ends. IssueLoader reads the issue field after parsing; it stays null if no issue element
 * appeared.
 */
package com.telsator.reader.parser;

import org.xml.sax.Attributes;

import com.telsator.reader.issue.IssuePresenter;
import com.telsator.repositories.RepositoryScope;

final class IssueParser extends ElementHandler {

	IssuePresenter issue;
	private ItemParser itemParser;
	private MetadataParser metadataParser;
	private RepositoryScope repository;

	public IssueParser(final RepositoryScope repository, String name) {
		this.repository = repository;

		addChild("issue", this);
		addChild("issuedescription", this);

		addChild("devicelandscapeheight", this);
		addChild("devicelandscapewidth", this);
		addChild("deviceportraitheight", this);
		addChild("deviceportraitwidth", this);

		// One ItemParser is reused for every item, so its result must be taken in onChildEnd
		// before the next item starts.
		this.itemParser = new ItemParser(repository, name);
		addChild("item", itemParser);
		addChild("items", this);
		this.metadataParser = new MetadataParser();
		addChild("metadata", metadataParser);
	}

	@Override
	public final void onChildEnd(final String localName, final ElementHandler child) {
		if (child == itemParser) {
			issue.getArticles().add(itemParser.getItem());
		} else if (child == metadataParser) {
			issue.applyMetadata(metadataParser.getMetadata());
		}
	}

	@Override
	public final void onStart(String localName, Attributes attributes) {
		if (localName.equals("issue")) {
			issue = new IssuePresenter(repository);
			// A non-numeric domversion makes Float.parseFloat throw NumberFormatException, and a
			// missing one gives NullPointerException; neither is among the exceptions IssueLoader
			// catches.
			Float.parseFloat(attributes.getValue("domversion"));
			IssuePresenter.noopO();
			attributes.getValue("systemname");
			IssuePresenter.noopR();
			attributes.getValue("systemversion");
			IssuePresenter.noopS();
			attributes.getValue("engineversion");
			IssuePresenter.noopT();
			attributes.getValue("id");
			IssuePresenter.noopU();
		}
	}

	@Override
	public final void setText(String localName, String value) {
		if (localName.equals("issuedescription")) {
			issue.setIssueName(value);
		} else if (localName.equals("devicelandscapeheight")) {
			issue.setHorizontalHeight(value);
		} else if (localName.equals("devicelandscapewidth")) {
			issue.setHorizontalWidth(value);
		} else if (localName.equals("deviceportraitheight")) {
			issue.setVerticalHeight(value);
		} else if (localName.equals("deviceportraitwidth")) {
			issue.setVerticalWidth(value);
		}
	}

}
