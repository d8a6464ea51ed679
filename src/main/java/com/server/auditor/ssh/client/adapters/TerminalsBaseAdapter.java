/*
 * Feeds the active-connection list and grid views from a Vector of SshCurrentUri entries, and
 * keeps a full copy so that filtering can rebuild the visible subset. getView reuses a row or
 * inflates one through createView, which picks the layout from mViewMode and attaches a
 * ConnectionViewHolder and a flip animation on check. It then binds the connection data, the host
 * OS icon and the status block. In grid mode the status block asks the bound service for a small
 * terminal bitmap, so previews need a binder from the constructor or setBinder. Filtering runs
 * preFilter, doFilter and postFilter in that order: clear, refill by URI substring, then notify
 * observers.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.interfaces.IModeAdapter.ViewMode;
import com.server.auditor.ssh.client.models.History;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.models.viewholders.ViewHolder;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.CursorUtils;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersSimpleAdapter;

import java.net.URI;
import java.text.ParseException;
import java.util.Vector;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TerminalsBaseAdapter extends BaseModeAdapter
    implements StickyGridHeadersSimpleAdapter, StickyListHeadersAdapter {

  /**
   * Visible rows: getCount, getItem and getView read this list, and the filter steps clear and
   * refill it.
   */
  private final Vector<SshCurrentUri> mCurrentConnections = new Vector<>();
  private final Context mContext;
  private final LayoutInflater mInflater;
  /**
   * Source of live sessions for grid previews; when it is null the previews are skipped, and
   * setBinder can replace it later.
   */
  private SshService.SshServiceBinder mSessionArray;

  // Unfiltered list of connections, used as the source when filtering.
  private Vector<SshCurrentUri> mFullCurrentConnections = new Vector<SshCurrentUri>();

  /**
   * Default length of the icon flip animation in milliseconds; mDuration starts from this value.
   */
  public static final long DEFAULT_DURATION = 300;
  CurrentSshConnectionsManager mCurrentSshConnectionsManager;
  long mDuration = DEFAULT_DURATION;

  public TerminalsBaseAdapter(Context context, Vector<SshCurrentUri> carrier, SshService.SshServiceBinder binder, CurrentSshConnectionsManager currentSshConnectionsManager) {
    if (carrier == null) {
      throw new IllegalArgumentException("Current connection lists is null");
    }
    mContext = context;
    // setItems copies the carrier's elements into both lists, so later changes to the caller's
    // Vector do not reach the adapter.
    setItems(carrier);
    mInflater = LayoutInflater.from(context);
    mSessionArray = binder;
    this.mCurrentSshConnectionsManager = currentSshConnectionsManager;
  }

  /**
   * Affects only flips started after this call, because each flip reads mDuration when it is
   * created.
   */
  public void setDuration(long duration) {
    mDuration = duration;
  }

  public void setItems(Vector<SshCurrentUri> excKey) {
    if (excKey == null) {
      throw new IllegalArgumentException("Items is null");
    }
    // Both lists are refilled from the same input, so afterwards the visible list equals the full
    // list and any earlier filter is dropped.
    mCurrentConnections.clear();
    mCurrentConnections.addAll(excKey);
    mFullCurrentConnections.clear();
    mFullCurrentConnections.addAll(mCurrentConnections);
  }

  @Override
  public int getCount() {
    return mCurrentConnections.size();
  }

  @Override
  public History getItem(int position) {
    return mCurrentConnections.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi;
    // A recycled view is reused only if it still carries a tag; otherwise a fresh view and holder
    // are built.
    if (convertView != null && convertView.getTag() != null) {
      vi = convertView;
    } else {
      vi = createView(mInflater, parent);
    }

    SshCurrentUri connection = mCurrentConnections.get(position);
    ConnectionViewHolder cvh = CursorUtils.bindTagToView(vi, connection.getUri(), connection.getAlias(), connection.getColorScheme(), connection.getFontSize(), connection.getCharset());
    // The holder returned for this view gets the connection, its id and the host flag, which
    // updateConnectionStatus and the close button rely on.
    cvh.connection = connection;
    cvh.id = connection.getId();
    cvh.isInHosts = connection.isInHost();

    // The count is one more than the size of getLastIds, so a connection with two earlier ids
    // shows "Recent: 3"; updateConnectionStatus then hides the footer.
    int rank = connection.getLastIds().size() + 1;
    cvh.footer.setText(String.format("Recent: %d", rank));
    updateIcon(connection, cvh);

    // Status runs before the date and time text is set, and it makes the date and time views
    // invisible.
    updateConnectionStatus(cvh);
    try {
      String createdAt = connection.getCreatedAt();
      String[] parts = CommonUtils.convertSQLiteDatetimeToViewDatetime(createdAt);
      cvh.date.setText(parts[0].replace("-", "."));
      cvh.time.setText(parts[1]);
    } catch (ParseException e) {
      // If the created-at value cannot be parsed, the whole row is hidden instead of showing a
      // partial date.
      vi.setVisibility(View.GONE);
      e.printStackTrace();
    }
    vi.setTag(cvh);
    return vi;
  }

  private void updateIcon(SshCurrentUri connection, ViewHolder holder) {
    // Looks up the host by its local id; a missing host gets the default icon, otherwise the icon
    // matches the host's OS model type.
    HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(connection.getHostId());
    if (hostDBModel == null) {
      holder.icon.setImageResource(HostIconFactory.DEFAULT_ICON.getActiveId());
    } else {
      holder.icon.setImageResource(HostIconFactory.getIcon(hostDBModel.getOsModelType()).getActiveId());
    }
  }

  @Override
  protected View createView(LayoutInflater vi, ViewGroup parent) {
    View view = null;
    // Grid mode uses the grid layout; list mode and any other mode share the list layout.
    switch (mViewMode) {
      case LIST_MODE:
        view = vi.inflate(R.layout.active_connection_item, null);
        break;
      case GRID_MODE:
        view = vi.inflate(R.layout.active_connections_item_grid, null);
        break;
      default:
        view = vi.inflate(R.layout.active_connection_item, null);
        break;
    }
    ConnectionViewHolder connectionViewHolder = new ConnectionViewHolder();
    connectionViewHolder.header = (TextView) view.findViewById(R.id.indicator);
    connectionViewHolder.footer = (TextView) view.findViewById(R.id.counter);
    connectionViewHolder.preview = (ImageView) view.findViewById(R.id.preview);
    connectionViewHolder.date = (TextView) view.findViewById(R.id.date);
    connectionViewHolder.time = (TextView) view.findViewById(R.id.time);

    connectionViewHolder.additionalInfoBtn = (Button)view.findViewById(R.id.additional_info_btn);
    connectionViewHolder.dateTimeLayout = (LinearLayout)view.findViewById(R.id.date_time_layout);
    connectionViewHolder.closeLayout = (RelativeLayout)view.findViewById(R.id.close_layout);

    // The root of either layout must be a CheckableRelativeLayout, because initToggleImageView
    // casts it.
    initToggleImageView(view, connectionViewHolder);
    view.setTag(connectionViewHolder);
    return view;
  }

  private void initToggleImageView(View view, ViewHolder holder) {
    CheckableRelativeLayout checkableRelativeLayout = (CheckableRelativeLayout) view;
    holder.icon = (ImageView) view.findViewById(R.id.imageView);
    CheckableRelativeLayout.OnCheckedChangeListener listener = initCheckableListener(
        (View) holder.icon.getParent(), holder);
    checkableRelativeLayout.setOnCheckedListener(listener);
  }

  private CheckableRelativeLayout.OnCheckedChangeListener initCheckableListener(
      final View parentImageLayout,
      final ViewHolder holder) {
    return new CheckableRelativeLayout.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CheckableRelativeLayout checkable, boolean isChecked) {
        setSelection(checkable, holder);
      }

      protected void setSelection(CheckableRelativeLayout checkable, ViewHolder holder) {
        // The flip runs from the host icon to the checked_view child; when the item is unchecked,
        // reverse is called so that it runs the other way.
        FlipAnimation flipAnimation = new FlipAnimation(holder.icon, checkable.findViewById(R.id
            .checked_view));
        flipAnimation.setDuration(mDuration);
        boolean isChecked = checkable.isChecked();
        if (!isChecked) {
          flipAnimation.reverse();
        }
        parentImageLayout.startAnimation(flipAnimation);
      }
    };
  }

  /**
   * In grid mode a small bitmap of the live session is fetched, and any exception, such as a
   * missing session, is printed and leaves the bitmap null. Other modes load the closed_3
   * drawable, so they always end with a non-null bitmap.
   */
  private void updateConnectionStatus(final ConnectionViewHolder holder) {
    Bitmap terminalBitmap = null;
    switch (mViewMode) {
      case GRID_MODE:
        if (mSessionArray != null) {
          try {
            // getSession uses holder.id, so getView must set the id before calling this method.
            terminalBitmap = mSessionArray.getSession(holder.id).getTerminalDisplay()
                .getSmallScreenBitmapBuffer(true);
            if (terminalBitmap == null) {
              holder.preview.setVisibility(View.INVISIBLE);
            } else {
              holder.preview.setVisibility(View.VISIBLE);
              holder.dateTimeLayout.setVisibility(View.GONE);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      default:
        terminalBitmap = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.closed_3);
        break;
    }

    holder.date.setVisibility(View.INVISIBLE);
    holder.time.setVisibility(View.INVISIBLE);
    holder.closeLayout.setVisibility(View.VISIBLE);
    holder.footer.setVisibility(View.GONE);
    // The header is centred vertically only in list mode and only on API levels above 17.
    if (mViewMode == ViewMode.LIST_MODE) {
      int sdkVersion = Build.VERSION.SDK_INT;
      if (sdkVersion > 17) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.header.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.header.setLayoutParams(params);
      }
    }

    // The listener is replaced on every bind, so it closes the connection that the recycled holder
    // currently holds.
    holder.additionalInfoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mCurrentSshConnectionsManager.closeConnection(holder.connection.getUri(), holder.connection.getId());
      }
    });
    // With no bitmap the preview area is hidden. With a bitmap, list mode still hides the preview
    // while grid mode shows its parent, and the footer gets the closed message while the footer
    // itself stays gone.
    if (terminalBitmap == null) {
      if (mViewMode.equals(ViewMode.LIST_MODE)) {
        holder.preview.setVisibility(View.GONE);
      } else {
        ((View)holder.preview.getParent()).setVisibility(View.GONE);
      }
    } else {
      if (mViewMode.equals(ViewMode.LIST_MODE)) {
        holder.preview.setVisibility(View.GONE);
      } else {
        ((View)holder.preview.getParent()).setVisibility(View.VISIBLE);
      }
      holder.preview.setImageBitmap(terminalBitmap);
      holder.footer.setText(mContext.getString(R.string.active_connection_already_closed));
    }
  }

  public void setBinder(SshService.SshServiceBinder binder) {
    mSessionArray = binder;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    HeaderViewHolder holder;

    // A header view is inflated once and then reused through HeaderViewHolder, and its text is
    // hidden every time.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.active_connections_header, parent, false);
      holder = new HeaderViewHolder();
      holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder)convertView.getTag();
    }
    holder.textView.setVisibility(View.GONE);

    return convertView;
  }

  @Override
  public long getHeaderId(int position) {
    // Every position returns the same id, so all rows fall under a single header.
    return 0;
  }

  @Override
  protected int doFilter(String constraint) {
    int count = 0;
    if (TextUtils.isEmpty(constraint)) {
      mCurrentConnections.addAll(mFullCurrentConnections);
      count = mFullCurrentConnections.size();
    } else {
      for (SshCurrentUri connection : mFullCurrentConnections) {
        URI uri = connection.getUri();
        if(uri != null) {
          String uriStr = uri.toString();
          if (uriStr.contains(constraint) && !mCurrentConnections.contains(connection)) {
            mCurrentConnections.add(connection);
            count++;
          }
        }
      }
    }
    return count;
  }

  @Override
  protected void preFilter() {
    mCurrentConnections.clear();
  }

  @Override
  protected void postFilter(int resultCount) {
    // The result count is not used; observers are told to redraw.
    notifyDataSetChanged();
  }

  private class HeaderViewHolder {
    public TextView textView;
  }
}
