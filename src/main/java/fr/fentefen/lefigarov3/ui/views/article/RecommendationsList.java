/*
 * Shows a header followed by one row per recommended article link. addArticles rebuilds all
 * children each time it is called. Each row carries its Link as a tag and uses the listener set by
 * setOnRecommendationClickListener. That listener is read while the rows are built.
 */
package fr.fentefen.lefigarov3.ui.views.article;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.Link;

public class RecommendationsList extends LinearLayout{
	private static final String TAG = RecommendationsList.class.getSimpleName();
	private OnClickListener mOnRecommendationClickListener;
	
	public RecommendationsList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(11)
	public RecommendationsList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RecommendationsList(Context context) {
		super(context);
		
	}
	
	private void init(){
		addView(View.inflate(getContext(), R.layout.view_recommendation_header, null));
	}
	
	/**
	 * Clearing the children first and then re-adding the header means repeated calls replace the
	 * rows instead of appending to them.
	 */
	public void addArticles(Article article){
		removeAllViews();
		init();

		if (article.getPartnerNew() != null) {
			((TextView) findViewById(R.id.recommendation_header)).setText(R.string.article_recomndations_title_partner);
		}
		for (Link link : article.getRecommendedArticles()){
			View view = LayoutInflater.from(getContext()).inflate(R.layout.view_linked_article_item, this, false);
			// The tag lets the shared click listener recover which Link was tapped.
			view.setTag(link);
			((TextView)view.findViewById(R.id.title)).setText(
					Html.fromHtml(link.getTitle()).toString().replaceAll("\\<[^>]*>","").trim());
			// The listener value is copied at build time, so it must be set before addArticles to
			// affect these rows.
			view.setOnClickListener(mOnRecommendationClickListener);
			addView(view);
		}
	}
	
	public void setOnRecommendationClickListener(OnClickListener onClickListener){
		mOnRecommendationClickListener = onClickListener;
	}
}
