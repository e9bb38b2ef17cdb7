// Stand-in for AndBase's base activity: only the members this app calls.
package com.ab.activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.ab.view.ioc.AbIocView;

/** After the layout is set, fills every @AbIocView field with its view and binds click= to the named method. */
public class AbActivity extends FragmentActivity {
	public LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
	}

	public void setAbContentView(int layoutResID) {
		setContentView(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	/** This stand-in draws no title bar over the layout, so there is nothing to lay over it. */
	public void setTitleBarOverlay(boolean overlay) {
	}

	private void bindViews() {
		for (Class<?> c = getClass(); c != AbActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView ioc = field.getAnnotation(AbIocView.class);
				if (ioc == null) {
					continue;
				}
				View view = findViewById(ioc.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
					if (view != null && ioc.click().length() > 0) {
						view.setOnClickListener(clickTo(getClass().getMethod(ioc.click(), View.class)));
					}
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					throw new IllegalStateException("@AbIocView " + c.getSimpleName() + "." + field.getName(), e);
				}
			}
		}
	}

	private View.OnClickListener clickTo(final Method method) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(AbActivity.this, v);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}
}
