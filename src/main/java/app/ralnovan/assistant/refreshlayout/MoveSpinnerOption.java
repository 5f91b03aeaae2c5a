/*
 * Holds the offsets that a pull-to-refresh layout computes, and applies them to the content view
 * and to the header and footer spinners. Callers fill the state through the setters, and startMove
 * then applies it in the order content, header, footer. Each target is translated only when its
 * need-move flag is set. The spinners also receive a progress callback, chosen from the shared
 * over-scroll offset and the animating flag. reset clears every offset and flag except the
 * animating flag.
 */
package app.ralnovan.assistant.refreshlayout;

import android.view.View;

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;
import app.ralnovan.assistant.refreshlayout.spinner.HeaderSpinner;

public class MoveSpinnerOption {
	//过度滚动偏移量
	private float mOverScrollOffset = 0f;
	//是否动画状态
	private boolean mIsAnimating = false;

	//是否需要移动Header
	private boolean mIsNeedMoveHeaderSpinner;
	//Header的偏移量
	private float mHeaderTranslationOffset = 0f;

	//是否需要移动Footer
	private boolean mIsNeedMoveFooterSpinner;
	//Footer的偏移量
	private float mFooterTranslationOffset = 0f;

	/**
	 * mIsAnimating is left unchanged here, so it has to be cleared separately through
	 * setAnimating.
	 */
	public void reset() {
		this.mOverScrollOffset = 0;
		this.mIsNeedMoveHeaderSpinner = false;
		this.mHeaderTranslationOffset = 0f;
		this.mIsNeedMoveFooterSpinner = false;
		this.mFooterTranslationOffset = 0f;
		this.isNeedMoveContent = false;
		this.mContentTranslationOffset = 0f;
	}

	public void startMove(View contentView, HeaderSpinner headerSpinner, FooterSpinner footerSpinner) {
		moveContentView(contentView);
		moveHeaderSpinner(headerSpinner);
		moveFooterSpinner(footerSpinner);
	}

	/**
	 * While animating, the header gets onReleaseAnimating whatever the sign of the offset.
	 * Otherwise only a positive offset, for example 40, reaches onPullingDown, and an offset of 0
	 * or below triggers neither callback.
	 */
	public void moveHeaderSpinner(HeaderSpinner headerSpinner) {
		if (headerSpinner != null) {
			if (mIsNeedMoveHeaderSpinner) {
				//在绘制之前先移动Header到正确的位置
				headerSpinner.setTranslationY(mHeaderTranslationOffset);
			}
			//动画回弹的时候需要传递offset的值，Header根据这个绘制进度
			if (isAnimating()) {
				headerSpinner.onReleaseAnimating(mOverScrollOffset);
			} else if (this.mOverScrollOffset > 0) {    //下拉大于0的做才移动Header
				headerSpinner.onPullingDown(mOverScrollOffset);
			}
		}
	}

	/**
	 * Mirrors the header path: a negative offset such as -40 calls onPullingUp, while 0 or a
	 * positive offset calls nothing unless animating.
	 */
	public void moveFooterSpinner(FooterSpinner footerSpinner) {
		if (footerSpinner != null) {
			if (mIsNeedMoveFooterSpinner) {
				//在绘制之前先移动Footer到正确的位置
				footerSpinner.setTranslationY(mFooterTranslationOffset);
			}
			if (isAnimating()) {
				footerSpinner.onReleaseAnimating(mOverScrollOffset);
			} else if (this.mOverScrollOffset < 0) {    //上拉小于0的时候才移动Footer
				footerSpinner.onPullingUp(mOverScrollOffset);
			}
		}
	}

	/**
	 * Unlike the spinners, contentView is not null-checked, so it must be non-null whenever the
	 * content flag is set.
	 */
	public void moveContentView(View contentView) {
		if (isNeedMoveContent) {
			//并不需要进行绘制，只需要调整其位置即可
			contentView.setTranslationY(mContentTranslationOffset);
		}
	}

	public float getOverScrollOffset() {
		return mOverScrollOffset;
	}

	/**
	 * The sign selects the side: a positive offset drives the header, a negative one the footer.
	 */
	public void setOverScrollOffset(float offset) {
		this.mOverScrollOffset = offset;
	}

	public boolean isAnimating() {
		return mIsAnimating;
	}

	public void setAnimating(boolean animating) {
		this.mIsAnimating = animating;
	}

	public boolean isNeedMoveHeaderSpinner() {
		return mIsNeedMoveHeaderSpinner;
	}

	public void setNeedMoveHeaderSpinner(boolean needMoveHeaderSpinner) {
		this.mIsNeedMoveHeaderSpinner = needMoveHeaderSpinner;
	}

	public float getHeaderTranslationOffset() {
		return mHeaderTranslationOffset;
	}

	public void setHeaderTranslationOffset(float translationOffset) {
		this.mHeaderTranslationOffset = translationOffset;
	}

	public boolean isNeedMoveFooterSpinner() {
		return mIsNeedMoveFooterSpinner;
	}

	public void setNeedMoveFooterSpinner(boolean needMoveFooterSpinner) {
		this.mIsNeedMoveFooterSpinner = needMoveFooterSpinner;
	}

	public float getFooterTranslationOffset() {
		return mFooterTranslationOffset;
	}

	public void setFooterTranslationOffset(float translationOffset) {
		this.mFooterTranslationOffset = translationOffset;
	}

	public boolean isNeedMoveContent() {
		return isNeedMoveContent;
	}

	public void setNeedMoveContent(boolean needMoveContent) {
		isNeedMoveContent = needMoveContent;
	}

	public float getContentTranslationOffset() {
		return mContentTranslationOffset;
	}

	public void setContentTranslationOffset(float translationOffset) {
		this.mContentTranslationOffset = translationOffset;
	}

	/** 是否需要移动Content */
	private boolean isNeedMoveContent;
	/**
	 * 需要移动Content的偏移量
	 */
	private float mContentTranslationOffset = 0f;
}
