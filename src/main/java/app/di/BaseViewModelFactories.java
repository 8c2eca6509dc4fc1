package app.di;

import components.ViewModelComponent;

import hilt.GeneratedComponent;

import lifecycle.HiltViewModelFactory;

/**
 * Joins the view model component with the view model factories entry point.
 */
public abstract class BaseViewModelFactories implements ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
