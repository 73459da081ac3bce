/*
 * ObjectFactory on the given action factory that also keeps a reference to its search form;
 * creation is inherited unchanged.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.ObjectFactory;

/** 検索フォーム用のオブジェクトファクトリ */
class SearchFormObjectFactory extends ObjectFactory
{
	final SearchForm searchForm;

	/**
	 * @param searchForm 検索フォーム
	 * @param actionFactory アクションファクトリ
	 */
	SearchFormObjectFactory(SearchForm searchForm, ActionFactory actionFactory)
	{
		super(actionFactory);
		this.searchForm = searchForm;
	}
}
