int zhuo_placeholder;
