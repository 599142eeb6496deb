int zhuo_placeholder2;
