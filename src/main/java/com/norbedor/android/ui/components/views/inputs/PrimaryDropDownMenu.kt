/*
 * Shows a read-only text field holding the chosen option and, when it is tapped, a modal dialog
 * listing every option. The expanded flag is the only local state: the overlay sets it, and
 * dismissing or picking an item clears it, which removes the dialog. The selection itself is not
 * stored here. The caller passes the index in and receives picks through onItemSelected, so the
 * field's text changes only when the caller updates selectedItemIndex.
 */
package com.norbedor.android.ui.components.views.inputs

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.window.Dialog
import com.norbedor.android.ui.components.views.inputs.textfield.StackTextField
import com.norbedor.android.ui.theme.shapes
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * A primary drop-down menu component.
 *
 * This component is used when the user is required to select from a list of options.
 *
 * @param modifier The modifier to be applied to the menu's text field.
 * @param selectedItemIndex The selected menu item index.
 * @param menuItems The list of menu items.
 * @param onItemSelected A callback to run when a menu item is selected.
 * @param label Optional label shown in the menu's text field and at the top of the item list.
 */
@Composable
fun PrimaryDropDownMenu(
    menuItems: List<String>,
    onItemSelected: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
    selectedItemIndex: Int?,
    label: String? = null,
) {
    // Remembered per composition, so the flag survives recomposition but resets to closed if the
    // component leaves the tree.
    var expanded by remember { mutableStateOf(false) }
    // Drives the arrow's rotation between 0 and 180 degrees, animating each time expanded flips.
    val iconDirection by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
    )
    Box(contentAlignment = Alignment.CenterEnd) {
        // A null index, or one outside menuItems (for example 5 with three items), yields an empty
        // field instead of throwing.
        StackTextField(
            readOnly = true,
            value = selectedItemIndex?.let { index -> menuItems.getOrNull(index) }.orEmpty(),
            label = label?.let {
                { Text(text = it) }
            },
            trailingIcon = {
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = null,
                    modifier = Modifier.rotate(degrees = iconDirection),
                )
            },
            onValueChange = {},
            modifier = modifier,
        )
        // Transparent overlay that opens the item list when the read-only field is tapped
        Box(
            modifier = Modifier
                .matchParentSize()
                .clip(PaystackTheme.shapes.textField)
                .clickable { expanded = true },
        )
    }
    // The dialog is composed only while expanded, so its scroll state is discarded on dismissal
    // and created fresh at the next opening.
    if (expanded) {
        ItemListDialog(
            selectedItemIndex = selectedItemIndex,
            label = label,
            menuItems = menuItems,
            onItemSelected = onItemSelected,
            onDismissDialog = { expanded = false },
        )
    }
}

@Composable
private fun ItemListDialog(
    selectedItemIndex: Int?,
    label: String?,
    menuItems: List<String>,
    onItemSelected: (index: Int) -> Unit,
    onDismissDialog: () -> Unit,
) {
    // A back press or a tap outside the dialog triggers onDismissRequest, which clears expanded in
    // the parent.
    Dialog(onDismissRequest = onDismissDialog) {
        PaystackTheme {
            Surface(shape = PaystackTheme.shapes.modal) {
                val listState = rememberLazyListState()
                // Indices 0 and 1 leave the list at the top. The constant key means the scroll
                // runs once per opening. The target counts the label row, so with a label and
                // index 4 the list scrolls to the row of menu item 3, and the selected item
                // appears just below it.
                if (selectedItemIndex != null && selectedItemIndex > 1) {
                    LaunchedEffect(key1 = "ScrollState") {
                        listState.animateScrollToItem(index = selectedItemIndex)
                    }
                }
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = listState,
                ) {
                    // The label becomes a header row whose click does nothing. It shifts every
                    // list position by one but not the indices passed to onItemSelected.
                    if (label != null) {
                        item {
                            DropDownMenuItem(text = label, onClick = {})
                        }
                    }
                    // The index here is the position within menuItems, so callers get indices that
                    // match their own list. The selection is reported before the dialog is closed.
                    itemsIndexed(menuItems) { index, item ->
                        DropDownMenuItem(
                            text = item,
                            onClick = {
                                onItemSelected(index)
                                onDismissDialog()
                            },
                        )
                        // Dividers go only between items. With three items, they follow index 0
                        // and index 1 only.
                        if (index < menuItems.lastIndex) {
                            HorizontalDivider(
                                modifier = Modifier.padding(horizontal = PaystackTheme.dimensions.spacing.double),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One row of the item list.
 */
@Composable
private fun DropDownMenuItem(
    text: String,
    onClick: () -> Unit,
) {
    // Padding comes after clickable, so the touch target spans the full row including its padding.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(PaystackTheme.dimensions.spacing.double),
        style = PaystackTheme.typography.body.body14R,
    )
}
